package android.support.v4;

public final class R {

    /**
     * Attribute index arrays and the index constants for the styled attributes.
     */
    public static final class styleable {

        public static final int[] ActionBar = {
            0x7f01002b, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
            0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
            0x7f010044, 0x7f010045, 0x7f0100a7
        };
        public static int ActionBar_background = 10;
        public static int ActionBar_backgroundSplit = 12;
        public static int ActionBar_backgroundStacked = 11;
        public static int ActionBar_contentInsetEnd = 21;
        public static int ActionBar_contentInsetLeft = 22;
        public static int ActionBar_contentInsetRight = 23;
        public static int ActionBar_contentInsetStart = 20;
        public static int ActionBar_customNavigationLayout = 13;
        public static int ActionBar_displayOptions = 3;
        public static int ActionBar_divider = 9;
        public static int ActionBar_elevation = 24;
        public static int ActionBar_height = 0;
        public static int ActionBar_hideOnContentScroll = 19;
        public static int ActionBar_homeAsUpIndicator = 26;
        public static int ActionBar_homeLayout = 14;
        public static int ActionBar_icon = 7;
        public static int ActionBar_indeterminateProgressStyle = 16;
        public static int ActionBar_itemPadding = 18;
        public static int ActionBar_logo = 8;
        public static int ActionBar_navigationMode = 2;
        public static int ActionBar_popupTheme = 25;
        public static int ActionBar_progressBarPadding = 17;
        public static int ActionBar_progressBarStyle = 15;
        public static int ActionBar_subtitle = 4;
        public static int ActionBar_subtitleTextStyle = 6;
        public static int ActionBar_title = 1;
        public static int ActionBar_titleTextStyle = 5;
        public static final int[] ActionBarLayout = {
            0x010100b3
        };
        public static int ActionBarLayout_android_layout_gravity = 0;
        public static final int[] ActionMenuItemView = {
            0x0101013f
        };
        public static int ActionMenuItemView_android_minWidth = 0;
        public static final int[] ActionMenuView = {};
        public static final int[] ActionMode = {
            0x7f01002b, 0x7f010031, 0x7f010032, 0x7f010036,
            0x7f010038, 0x7f010046
        };
        public static int ActionMode_background = 3;
        public static int ActionMode_backgroundSplit = 4;
        public static int ActionMode_closeItemLayout = 5;
        public static int ActionMode_height = 0;
        public static int ActionMode_subtitleTextStyle = 2;
        public static int ActionMode_titleTextStyle = 1;
        public static final int[] ActivityChooserView = {
            0x7f010047, 0x7f010048
        };
        public static int ActivityChooserView_expandActivityOverflowButtonDrawable = 1;
        public static int ActivityChooserView_initialActivityCount = 0;
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static int AdsAttrs_adSize = 0;
        public static int AdsAttrs_adSizes = 1;
        public static int AdsAttrs_adUnitId = 2;
        public static final int[] AlertDialog = {
            0x010100f2, 0x7f010049, 0x7f01004a, 0x7f01004b,
            0x7f01004c, 0x7f01004d
        };
        public static int AlertDialog_android_layout = 0;
        public static int AlertDialog_buttonPanelSideLayout = 1;
        public static int AlertDialog_listItemLayout = 5;
        public static int AlertDialog_listLayout = 2;
        public static int AlertDialog_multiChoiceItemLayout = 3;
        public static int AlertDialog_singleChoiceItemLayout = 4;
        public static final int[] AppCompatTextView = {
            0x01010034, 0x7f01004e
        };
        public static int AppCompatTextView_android_textAppearance = 0;
        public static int AppCompatTextView_textAllCaps = 1;
        public static final int[] CircularImageView = {
            0x7f01010a, 0x7f01010b, 0x7f01010c, 0x7f01010d,
            0x7f01010e, 0x7f01010f, 0x7f010110, 0x7f010111
        };
        public static int CircularImageView_border = 0;
        public static int CircularImageView_border_color = 1;
        public static int CircularImageView_border_width = 2;
        public static int CircularImageView_selector = 3;
        public static int CircularImageView_selector_color = 4;
        public static int CircularImageView_selector_stroke_color = 5;
        public static int CircularImageView_selector_stroke_width = 6;
        public static int CircularImageView_shadow = 7;
        public static final int[] CustomCircularImageViewTheme = {
            0x7f010112
        };
        public static int CustomCircularImageViewTheme_circularImageViewStyle = 0;
        public static final int[] DrawerArrowToggle = {
            0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052,
            0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056
        };
        public static int DrawerArrowToggle_barSize = 6;
        public static int DrawerArrowToggle_color = 0;
        public static int DrawerArrowToggle_drawableSize = 2;
        public static int DrawerArrowToggle_gapBetweenBars = 3;
        public static int DrawerArrowToggle_middleBarArrowSize = 5;
        public static int DrawerArrowToggle_spinBars = 1;
        public static int DrawerArrowToggle_thickness = 7;
        public static int DrawerArrowToggle_topBottomBarArrowSize = 4;
        public static final int[] LinearLayoutCompat = {
            0x010100af, 0x010100c4, 0x01010126, 0x01010127,
            0x01010128, 0x7f010035, 0x7f010057, 0x7f010058,
            0x7f010059
        };
        public static int LinearLayoutCompat_android_baselineAligned = 2;
        public static int LinearLayoutCompat_android_baselineAlignedChildIndex = 3;
        public static int LinearLayoutCompat_android_gravity = 0;
        public static int LinearLayoutCompat_android_orientation = 1;
        public static int LinearLayoutCompat_android_weightSum = 4;
        public static int LinearLayoutCompat_divider = 5;
        public static int LinearLayoutCompat_dividerPadding = 8;
        public static int LinearLayoutCompat_measureWithLargestChild = 6;
        public static int LinearLayoutCompat_showDividers = 7;
        public static final int[] LinearLayoutCompat_Layout = {
            0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
        };
        public static int LinearLayoutCompat_Layout_android_layout_gravity = 0;
        public static int LinearLayoutCompat_Layout_android_layout_height = 2;
        public static int LinearLayoutCompat_Layout_android_layout_weight = 3;
        public static int LinearLayoutCompat_Layout_android_layout_width = 1;
        public static final int[] ListPopupWindow = {
            0x010102ac, 0x010102ad
        };
        public static int ListPopupWindow_android_dropDownHorizontalOffset = 0;
        public static int ListPopupWindow_android_dropDownVerticalOffset = 1;
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static int LoadingImageView_circleCrop = 2;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static int MapAttrs_cameraBearing = 1;
        public static int MapAttrs_cameraTargetLat = 2;
        public static int MapAttrs_cameraTargetLng = 3;
        public static int MapAttrs_cameraTilt = 4;
        public static int MapAttrs_cameraZoom = 5;
        public static int MapAttrs_liteMode = 6;
        public static int MapAttrs_mapType = 0;
        public static int MapAttrs_uiCompass = 7;
        public static int MapAttrs_uiMapToolbar = 15;
        public static int MapAttrs_uiRotateGestures = 8;
        public static int MapAttrs_uiScrollGestures = 9;
        public static int MapAttrs_uiTiltGestures = 10;
        public static int MapAttrs_uiZoomControls = 11;
        public static int MapAttrs_uiZoomGestures = 12;
        public static int MapAttrs_useViewLifecycle = 13;
        public static int MapAttrs_zOrderOnTop = 14;
        public static final int[] MediaRouteButton = {
            0x0101013f, 0x01010140, 0x7f010029
        };
        public static int MediaRouteButton_android_minHeight = 1;
        public static int MediaRouteButton_android_minWidth = 0;
        public static int MediaRouteButton_externalRouteEnabledDrawable = 2;
        public static final int[] MenuGroup = {
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
            0x010101df, 0x010101e0
        };
        public static int MenuGroup_android_checkableBehavior = 5;
        public static int MenuGroup_android_enabled = 0;
        public static int MenuGroup_android_id = 1;
        public static int MenuGroup_android_menuCategory = 3;
        public static int MenuGroup_android_orderInCategory = 4;
        public static int MenuGroup_android_visible = 2;
        public static final int[] MenuItem = {
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
            0x01010194, 0x010101de, 0x010101df, 0x010101e1,
            0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
            0x0101026f, 0x7f01005a, 0x7f01005b, 0x7f01005c,
            0x7f01005d
        };
        public static int MenuItem_actionLayout = 14;
        public static int MenuItem_actionProviderClass = 16;
        public static int MenuItem_actionViewClass = 15;
        public static int MenuItem_android_alphabeticShortcut = 9;
        public static int MenuItem_android_checkable = 11;
        public static int MenuItem_android_checked = 3;
        public static int MenuItem_android_enabled = 1;
        public static int MenuItem_android_icon = 0;
        public static int MenuItem_android_id = 2;
        public static int MenuItem_android_menuCategory = 5;
        public static int MenuItem_android_numericShortcut = 10;
        public static int MenuItem_android_onClick = 12;
        public static int MenuItem_android_orderInCategory = 6;
        public static int MenuItem_android_title = 7;
        public static int MenuItem_android_titleCondensed = 8;
        public static int MenuItem_android_visible = 4;
        public static int MenuItem_showAsAction = 13;
        public static final int[] MenuView = {
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
            0x0101012f, 0x01010130, 0x01010131, 0x7f01005e
        };
        public static int MenuView_android_headerBackground = 4;
        public static int MenuView_android_horizontalDivider = 2;
        public static int MenuView_android_itemBackground = 5;
        public static int MenuView_android_itemIconDisabledAlpha = 6;
        public static int MenuView_android_itemTextAppearance = 1;
        public static int MenuView_android_verticalDivider = 3;
        public static int MenuView_android_windowAnimationStyle = 0;
        public static int MenuView_preserveIconSpacing = 7;
        public static final int[] PagerSlidingTabStrip = {
            0x7f01011f, 0x7f010120, 0x7f010121, 0x7f010122,
            0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126,
            0x7f010127, 0x7f010128, 0x7f010129, 0x7f01012a,
            0x7f01012b, 0x7f01012c, 0x7f01012d, 0x7f01012e,
            0x7f01012f
        };
        public static int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static int PagerSlidingTabStrip_pstsDividerWidth = 3;
        public static int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static int PagerSlidingTabStrip_pstsPaddingMiddle = 12;
        public static int PagerSlidingTabStrip_pstsScrollOffset = 8;
        public static int PagerSlidingTabStrip_pstsShouldExpand = 10;
        public static int PagerSlidingTabStrip_pstsTabBackground = 9;
        public static int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        public static int PagerSlidingTabStrip_pstsTextAlpha = 14;
        public static int PagerSlidingTabStrip_pstsTextColorSelected = 13;
        public static int PagerSlidingTabStrip_pstsTextSelectedStyle = 16;
        public static int PagerSlidingTabStrip_pstsTextStyle = 15;
        public static int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
        public static final int[] PopupWindow = {
            0x01010176, 0x7f01005f
        };
        public static int PopupWindow_android_popupBackground = 0;
        public static int PopupWindow_overlapAnchor = 1;
        public static final int[] PopupWindowBackgroundState = {
            0x7f010060
        };
        public static int PopupWindowBackgroundState_state_above_anchor = 0;
        public static final int[] SearchView = {
            0x010100da, 0x0101011f, 0x01010220, 0x01010264,
            0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064,
            0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068,
            0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
            0x7f01006d
        };
        public static int SearchView_android_focusable = 0;
        public static int SearchView_android_imeOptions = 3;
        public static int SearchView_android_inputType = 2;
        public static int SearchView_android_maxWidth = 1;
        public static int SearchView_closeIcon = 8;
        public static int SearchView_commitIcon = 13;
        public static int SearchView_defaultQueryHint = 7;
        public static int SearchView_goIcon = 9;
        public static int SearchView_iconifiedByDefault = 5;
        public static int SearchView_layout = 4;
        public static int SearchView_queryBackground = 15;
        public static int SearchView_queryHint = 6;
        public static int SearchView_searchHintIcon = 11;
        public static int SearchView_searchIcon = 10;
        public static int SearchView_submitBackground = 16;
        public static int SearchView_suggestionRowLayout = 14;
        public static int SearchView_voiceIcon = 12;
        public static final int[] Spinner = {
            0x010100af, 0x010100d4, 0x01010175, 0x01010176,
            0x01010262, 0x010102ac, 0x010102ad, 0x7f01006e,
            0x7f01006f, 0x7f010070, 0x7f010071
        };
        public static int Spinner_android_background = 1;
        public static int Spinner_android_dropDownHorizontalOffset = 5;
        public static int Spinner_android_dropDownSelector = 2;
        public static int Spinner_android_dropDownVerticalOffset = 6;
        public static int Spinner_android_dropDownWidth = 4;
        public static int Spinner_android_gravity = 0;
        public static int Spinner_android_popupBackground = 3;
        public static int Spinner_disableChildrenWhenDisabled = 10;
        public static int Spinner_popupPromptView = 9;
        public static int Spinner_prompt = 7;
        public static int Spinner_spinnerMode = 8;
        public static final int[] SwitchCompat = {
            0x01010124, 0x01010125, 0x01010142, 0x7f010072,
            0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076,
            0x7f010077, 0x7f010078
        };
        public static int SwitchCompat_android_textOff = 1;
        public static int SwitchCompat_android_textOn = 0;
        public static int SwitchCompat_android_thumb = 2;
        public static int SwitchCompat_showText = 9;
        public static int SwitchCompat_splitTrack = 8;
        public static int SwitchCompat_switchMinWidth = 6;
        public static int SwitchCompat_switchPadding = 7;
        public static int SwitchCompat_switchTextAppearance = 5;
        public static int SwitchCompat_thumbTextPadding = 4;
        public static int SwitchCompat_track = 3;
        public static final int[] TextAppearance = {
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x7f01004e
        };
        public static int TextAppearance_android_textColor = 3;
        public static int TextAppearance_android_textSize = 0;
        public static int TextAppearance_android_textStyle = 2;
        public static int TextAppearance_android_typeface = 1;
        public static int TextAppearance_textAllCaps = 4;
        public static final int[] Theme = {
            0x01010057, 0x010100ae, 0x7f010079, 0x7f01007a,
            0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e,
            0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082,
            0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086,
            0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a,
            0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e,
            0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092,
            0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096,
            0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a,
            0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e,
            0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2,
            0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6,
            0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa,
            0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae,
            0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2,
            0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6,
            0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba,
            0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be,
            0x7f0100bf, 0x7f0100c0, 0x7f0100c1, 0x7f0100c2,
            0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6,
            0x7f0100c7, 0x7f0100c8, 0x7f0100c9, 0x7f0100ca,
            0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce,
            0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2,
            0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6,
            0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da,
            0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de,
            0x7f0100df, 0x7f0100e0, 0x7f0100e1
        };
        public static int Theme_actionBarDivider = 23;
        public static int Theme_actionBarItemBackground = 24;
        public static int Theme_actionBarPopupTheme = 17;
        public static int Theme_actionBarSize = 22;
        public static int Theme_actionBarSplitStyle = 19;
        public static int Theme_actionBarStyle = 18;
        public static int Theme_actionBarTabBarStyle = 13;
        public static int Theme_actionBarTabStyle = 12;
        public static int Theme_actionBarTabTextStyle = 14;
        public static int Theme_actionBarTheme = 20;
        public static int Theme_actionBarWidgetTheme = 21;
        public static int Theme_actionButtonStyle = 49;
        public static int Theme_actionDropDownStyle = 45;
        public static int Theme_actionMenuTextAppearance = 25;
        public static int Theme_actionMenuTextColor = 26;
        public static int Theme_actionModeBackground = 29;
        public static int Theme_actionModeCloseButtonStyle = 28;
        public static int Theme_actionModeCloseDrawable = 31;
        public static int Theme_actionModeCopyDrawable = 33;
        public static int Theme_actionModeCutDrawable = 32;
        public static int Theme_actionModeFindDrawable = 37;
        public static int Theme_actionModePasteDrawable = 34;
        public static int Theme_actionModePopupWindowStyle = 39;
        public static int Theme_actionModeSelectAllDrawable = 35;
        public static int Theme_actionModeShareDrawable = 36;
        public static int Theme_actionModeSplitBackground = 30;
        public static int Theme_actionModeStyle = 27;
        public static int Theme_actionModeWebSearchDrawable = 38;
        public static int Theme_actionOverflowButtonStyle = 15;
        public static int Theme_actionOverflowMenuStyle = 16;
        public static int Theme_activityChooserViewStyle = 57;
        public static int Theme_alertDialogButtonGroupStyle = 90;
        public static int Theme_alertDialogCenterButtons = 91;
        public static int Theme_alertDialogStyle = 89;
        public static int Theme_alertDialogTheme = 92;
        public static int Theme_android_windowAnimationStyle = 1;
        public static int Theme_android_windowIsFloating = 0;
        public static int Theme_autoCompleteTextViewStyle = 97;
        public static int Theme_borderlessButtonStyle = 54;
        public static int Theme_buttonBarButtonStyle = 51;
        public static int Theme_buttonBarNegativeButtonStyle = 95;
        public static int Theme_buttonBarNeutralButtonStyle = 96;
        public static int Theme_buttonBarPositiveButtonStyle = 94;
        public static int Theme_buttonBarStyle = 50;
        public static int Theme_buttonStyle = 98;
        public static int Theme_buttonStyleSmall = 99;
        public static int Theme_checkboxStyle = 100;
        public static int Theme_checkedTextViewStyle = 101;
        public static int Theme_colorAccent = 83;
        public static int Theme_colorButtonNormal = 87;
        public static int Theme_colorControlActivated = 85;
        public static int Theme_colorControlHighlight = 86;
        public static int Theme_colorControlNormal = 84;
        public static int Theme_colorPrimary = 81;
        public static int Theme_colorPrimaryDark = 82;
        public static int Theme_colorSwitchThumbNormal = 88;
        public static int Theme_dialogPreferredPadding = 43;
        public static int Theme_dialogTheme = 42;
        public static int Theme_dividerHorizontal = 56;
        public static int Theme_dividerVertical = 55;
        public static int Theme_dropDownListViewStyle = 73;
        public static int Theme_dropdownListPreferredItemHeight = 46;
        public static int Theme_editTextBackground = 63;
        public static int Theme_editTextColor = 62;
        public static int Theme_editTextStyle = 102;
        public static int Theme_homeAsUpIndicator = 48;
        public static int Theme_listChoiceBackgroundIndicator = 80;
        public static int Theme_listDividerAlertDialog = 44;
        public static int Theme_listPopupWindowStyle = 74;
        public static int Theme_listPreferredItemHeight = 68;
        public static int Theme_listPreferredItemHeightLarge = 70;
        public static int Theme_listPreferredItemHeightSmall = 69;
        public static int Theme_listPreferredItemPaddingLeft = 71;
        public static int Theme_listPreferredItemPaddingRight = 72;
        public static int Theme_panelBackground = 77;
        public static int Theme_panelMenuListTheme = 79;
        public static int Theme_panelMenuListWidth = 78;
        public static int Theme_popupMenuStyle = 60;
        public static int Theme_popupWindowStyle = 61;
        public static int Theme_radioButtonStyle = 103;
        public static int Theme_ratingBarStyle = 104;
        public static int Theme_searchViewStyle = 67;
        public static int Theme_selectableItemBackground = 52;
        public static int Theme_selectableItemBackgroundBorderless = 53;
        public static int Theme_spinnerDropDownItemStyle = 47;
        public static int Theme_spinnerStyle = 105;
        public static int Theme_switchStyle = 106;
        public static int Theme_textAppearanceLargePopupMenu = 40;
        public static int Theme_textAppearanceListItem = 75;
        public static int Theme_textAppearanceListItemSmall = 76;
        public static int Theme_textAppearanceSearchResultSubtitle = 65;
        public static int Theme_textAppearanceSearchResultTitle = 64;
        public static int Theme_textAppearanceSmallPopupMenu = 41;
        public static int Theme_textColorAlertDialogListItem = 93;
        public static int Theme_textColorSearchUrl = 66;
        public static int Theme_toolbarNavigationButtonStyle = 59;
        public static int Theme_toolbarStyle = 58;
        public static int Theme_windowActionBar = 2;
        public static int Theme_windowActionBarOverlay = 4;
        public static int Theme_windowActionModeOverlay = 5;
        public static int Theme_windowFixedHeightMajor = 9;
        public static int Theme_windowFixedHeightMinor = 7;
        public static int Theme_windowFixedWidthMajor = 6;
        public static int Theme_windowFixedWidthMinor = 8;
        public static int Theme_windowMinWidthMajor = 10;
        public static int Theme_windowMinWidthMinor = 11;
        public static int Theme_windowNoTitle = 3;
    }

    
    public static final class menu {
        public static int dk_contacts=0x7F0F0000; //android.support.v4
        public static int dk_contacts_action=0x7F0F0001; //android.support.v4
        public static int dk_conversations=0x7F0F0002; //android.support.v4
        public static int dk_conversations_action=0x7F0F0003; //android.support.v4
        public static int dk_conversations_empty=0x7F0F0004; //android.support.v4
        public static int dk_menu=0x7F0F0005; //android.support.v4
        public static int dk_rich_message_detail=0x7F0F0006; //android.support.v4
        public static int dk_rich_message_detail_tablet=0x7F0F0007; //android.support.v4
        public static int dk_rich_messages=0x7F0F0008; //android.support.v4
        public static int dk_rich_messages_action=0x7F0F0009; //android.support.v4
        public static int dk_settings=0x7F0F000A; //android.support.v4
        public static int dk_user_id=0x7F0F000B; //android.support.v4
        public static int dk_view_attachment=0x7F0F000C; //android.support.v4
        public static int menu=0x7F0F000D; //android.support.v4
    }
    public static final class plurals {
        public static int dk_contact_delete_confirm=0x7F0E0001; //android.support.v4
        public static int dk_contact_to_separator_others=0x7F0E0000; //android.support.v4
        public static int dk_conversation_message_count=0x7F0E0002; //android.support.v4
    }
    public static final class raw {
        public static int countries=0x7F050000; //android.support.v4
        public static int gtm_analytics=0x7F050001; //android.support.v4
    }
    public static final class string {
        public static int abc_action_bar_home_description=0x7F070029; //android.support.v4
        public static int abc_action_bar_up_description=0x7F07002A; //android.support.v4
        public static int abc_action_menu_overflow_description=0x7F07002B; //android.support.v4
        public static int abc_action_mode_done=0x7F07002C; //android.support.v4
        public static int abc_activity_chooser_view_see_all=0x7F07002D; //android.support.v4
        public static int abc_activitychooserview_choose_application=0x7F07002E; //android.support.v4
        public static int abc_searchview_description_clear=0x7F07002F; //android.support.v4
        public static int abc_searchview_description_query=0x7F070030; //android.support.v4
        public static int abc_searchview_description_search=0x7F070031; //android.support.v4
        public static int abc_searchview_description_submit=0x7F070032; //android.support.v4
        public static int abc_searchview_description_voice=0x7F070033; //android.support.v4
        public static int abc_shareactionprovider_share_with=0x7F070034; //android.support.v4
        public static int abc_shareactionprovider_share_with_application=0x7F070035; //android.support.v4
        public static int AppChatEnabled=0x7F07003B; //android.support.v4
        public static int AppChatTitle=0x7F07003C; //android.support.v4
        public static int AppContactsEnabled=0x7F07003D; //android.support.v4
        public static int AppContactsTitle=0x7F07003E; //android.support.v4
        public static int AppMessagesTitle=0x7F07003F; //android.support.v4
        public static int DeleteContactEnabled=0x7F070040; //android.support.v4
        public static int FindContactsEnabled=0x7F070041; //android.support.v4
        public static int IdentifierType=0x7F070042; //android.support.v4
        public static int InviteEnabled=0x7F070043; //android.support.v4
        public static int InvitationMessage=0x7F070044; //android.support.v4
        public static int InviteMessage=0x7F07010E; //android.support.v4
        public static int LocationTrackingEnabled=0x7F070045; //android.support.v4
        public static int ManualContactInviteEnabled=0x7F070046; //android.support.v4
        public static int MessageRateExceededMessage=0x7F070047; //android.support.v4
        public static int NavigationEnabled=0x7F070048; //android.support.v4
        public static int NoPushMessage=0x7F070049; //android.support.v4
        public static int TagTitle=0x7F07004A; //android.support.v4
        public static int ExpiredBody=0x7F07004C; //android.support.v4
        public static int ExpiredForward=0x7F07004D; //android.support.v4
        public static int SuspendedUserMessage=0x7F07004B; //android.support.v4
        public static int abc_action_bar_home_subtitle_description_format=0x7F070037; //android.support.v4
        public static int abc_action_bar_home_description_format=0x7F070036; //android.support.v4
        public static int app_name=0x7F070111; //android.support.v4
        public static int SenderId=0x7F07010C; //android.support.v4
        public static int lblTermsAndConditionsTitle=0x7F07011D; //android.support.v4
        public static int btnTermsAndConditionLink=0x7F07011E; //android.support.v4
        public static int btnPrivacyPolicyLink=0x7F07011F; //android.support.v4
        public static int lblHowTo=0x7F070120; //android.support.v4
        public static int lblIssueType=0x7F070121; //android.support.v4
        public static int lblIssueDescription=0x7F070122; //android.support.v4
        public static int btnSubmit=0x7F070123; //android.support.v4
        public static int lblForgotPasswordInfo=0x7F070124; //android.support.v4
        public static int lblCurrentPassword=0x7F070125; //android.support.v4
        public static int lblNewPassword=0x7F070126; //android.support.v4
        public static int btnOK=0x7F070127; //android.support.v4
        public static int btnLogin=0x7F070128; //android.support.v4
        public static int btnLoginForgotPassword=0x7F070129; //android.support.v4
        public static int btnLoginRegister=0x7F07012A; //android.support.v4
        public static int btnRegisterAccount=0x7F07012B; //android.support.v4
        public static int btnInstall=0x7F07012C; //android.support.v4
        public static int btnForgotPasswordSubmit=0x7F07012E; //android.support.v4
        public static int btnUpdateAccount=0x7F07012D; //android.support.v4
        public static int btnNewUsersRegisterHere=0x7F07012F; //android.support.v4
        public static int btnChangePassword=0x7F070130; //android.support.v4
        public static int lblLoading=0x7F070131; //android.support.v4
        public static int dk_settings_title=0x7F0700C5; //android.support.v4
        public static int dk_settings_display_name=0x7F0700C6; //android.support.v4
        public static int dk_settings_display_name_hint=0x7F0700C7; //android.support.v4
        public static int dk_settings_display_name_description=0x7F0700C8; //android.support.v4
        public static int dk_settings_set_avatar_title=0x7F0700C9; //android.support.v4
        public static int dk_settings_set_country_title=0x7F0700CA; //android.support.v4
        public static int dk_settings_set_avatar_choose=0x7F0700CB; //android.support.v4
        public static int dk_settings_set_avatar_take_photo=0x7F0700CC; //android.support.v4
        public static int dk_settings_set_avatar_default=0x7F0700CD; //android.support.v4
        public static int dk_settings_set_avatar_default_description=0x7F0700CE; //android.support.v4
        public static int dk_settings_set_avatar_upload_error=0x7F0700CF; //android.support.v4
        public static int dk_settings_set_notifications_default_description=0x7F0700D0; //android.support.v4
        public static int dk_settings_set_notifications_sounds_default_description=0x7F0700D1; //android.support.v4
        public static int dk_settings_profile_title=0x7F0700D3; //android.support.v4
        public static int dk_settings_notifications_title=0x7F0700D2; //android.support.v4
        public static int dk_settings_notifications_sounds=0x7F0700D4; //android.support.v4
        public static int dk_settings_notifications_vibration=0x7F0700D5; //android.support.v4
        public static int dk_settings_notifications_led=0x7F0700D6; //android.support.v4
        public static int dk_settings_notifications_default_ringtone=0x7F0700D7; //android.support.v4
        public static int dk_settings_notifications_off=0x7F0700D8; //android.support.v4
        public static int dk_settings_user_id=0x7F0700D9; //android.support.v4
        public static int dk_settings_user_id_default=0x7F0700DA; //android.support.v4
        public static int dk_settings_email_address=0x7F0700DB; //android.support.v4
        public static int dk_settings_email_address_hint=0x7F0700DC; //android.support.v4
        public static int dk_settings_phone_number=0x7F0700DD; //android.support.v4
        public static int dk_settings_phone_number_hint=0x7F0700DE; //android.support.v4
        public static int dk_settings_country=0x7F0700DF; //android.support.v4
        public static int dk_settings_personal_details=0x7F0700E0; //android.support.v4
        public static int dk_settings_select_country_button=0x7F0700E1; //android.support.v4
        public static int dk_settings_set_user_id_default_description=0x7F0700E2; //android.support.v4
        public static int dk_settings_set_user_id_display_name_row=0x7F0700E3; //android.support.v4
        public static int dk_settings_forward_profile_details_button=0x7F0700E4; //android.support.v4
        public static int dk_settings_set_user_id_forward_dialog_title=0x7F0700E5; //android.support.v4
        public static int dk_settings_set_user_id_forward_dialog_sms=0x7F0700E6; //android.support.v4
        public static int dk_settings_set_user_id_forward_dialog_email=0x7F0700E7; //android.support.v4
        public static int dk_settings_no_image_pick=0x7F0700E8; //android.support.v4
        public static int dk_settings_no_camera=0x7F0700E9; //android.support.v4
        public static int dk_settings_negitive=0x7F0700EA; //android.support.v4
        public static int dk_settings_set_user_details_success=0x7F0700EB; //android.support.v4
        public static int dk_settings_set_user_picture_success=0x7F0700EC; //android.support.v4
        public static int dk_settings_allow_push_notifications_title=0x7F0700ED; //android.support.v4
        public static int dk_settings_tags_default_description=0x7F0700EE; //android.support.v4
        public static int dk_settings_tags_error=0x7F0700EF; //android.support.v4
        public static int dk_settings_allow_push_notifications=0x7F0700F0; //android.support.v4
        public static int dk_settings_allow_push_notifications_error=0x7F0700F1; //android.support.v4
        public static int dk_conversation_type_single=0x7F0700F2; //android.support.v4
        public static int dk_conversation_type_group=0x7F0700F3; //android.support.v4
        public static int dk_download_popup_title=0x7F0700F4; //android.support.v4
        public static int dk_download_popup_message=0x7F0700F5; //android.support.v4
        public static int dk_download_popup_ok=0x7F0700F6; //android.support.v4
        public static int dk_download_popup_cancel=0x7F0700F7; //android.support.v4
        public static int dk_noapp_popup_title=0x7F0700F8; //android.support.v4
        public static int dk_noapp_popup_message=0x7F0700F9; //android.support.v4
        public static int dk_unknown_size=0x7F0700FA; //android.support.v4
        public static int dk_out_of_memory_error=0x7F070061; //android.support.v4
        public static int dk_chat_message_hint=0x7F070076; //android.support.v4
        public static int dk_chat_message_send=0x7F070077; //android.support.v4
        public static int dk_chat_message_attach=0x7F070078; //android.support.v4
        public static int dk_chat_message_attach_take_photo=0x7F070079; //android.support.v4
        public static int dk_chat_message_attach_choose=0x7F07007A; //android.support.v4
        public static int dk_chat_message_attached_view=0x7F07007B; //android.support.v4
        public static int dk_chat_message_attached_remove=0x7F07007C; //android.support.v4
        public static int dk_chat_message_attachment_image_saved=0x7F070081; //android.support.v4
        public static int dk_chat_message_attachment_image_sd_failed_save=0x7F070082; //android.support.v4
        public static int dk_chat_message_attachment_image_cache_failed_saved=0x7F070080; //android.support.v4
        public static int dk_chat_message_attachment_image_save_dir=0x7F070083; //android.support.v4
        public static int dk_chat_message_error_replying=0x7F070085; //android.support.v4
        public static int dk_message_input=0x7F070059; //android.support.v4
        public static int dk_chat_message_error_loading_conversation=0x7F070084; //android.support.v4
        public static int dk_share_title=0x7F070070; //android.support.v4
        public static int dk_action_create_message=0x7F070071; //android.support.v4
        public static int dk_chat_attachment_title=0x7F070072; //android.support.v4
        public static int dk_action_expand_rich_message=0x7F07006F; //android.support.v4
        public static int dk_action_share_rich_message=0x7F07006E; //android.support.v4
        public static int dk_message_no_items=0x7F07006D; //android.support.v4
        public static int dk_chat_message_leave_message_yes=0x7F070074; //android.support.v4
        public static int dk_chat_message_leave_message_no=0x7F070075; //android.support.v4
        public static int dk_chat_message_leave_message=0x7F070073; //android.support.v4
        public static int dk_action_forward=0x7F070052; //android.support.v4
        public static int dk_action_save=0x7F070053; //android.support.v4
        public static int dk_action_share=0x7F070054; //android.support.v4
        public static int dk_action_reply=0x7F070055; //android.support.v4
        public static int dk_action_invite=0x7F070056; //android.support.v4
        public static int dk_action_search_messages=0x7F070057; //android.support.v4
        public static int dk_action_search_contacts=0x7F070058; //android.support.v4
        public static int dk_action_add=0x7F070051; //android.support.v4
        public static int dk_action_delete=0x7F070050; //android.support.v4
        public static int dk_action_refresh=0x7F07004E; //android.support.v4
        public static int dk_action_settings=0x7F07004F; //android.support.v4
        public static int dk_action_display_contact_details=0x7F0700C0; //android.support.v4
        public static int dk_message_forward_title=0x7F070068; //android.support.v4
        public static int dk_message_forwarded=0x7F070069; //android.support.v4
        public static int dk_message_forward_close=0x7F07006A; //android.support.v4
        public static int dk_message_forward_reply=0x7F07006B; //android.support.v4
        public static int dk_message_forward_forwarded=0x7F07006C; //android.support.v4
        public static int dk_message_error_forward=0x7F070067; //android.support.v4
        public static int dk_message_error_reply=0x7F070066; //android.support.v4
        public static int dk_message_received=0x7F070064; //android.support.v4
        public static int dk_message_new=0x7F070065; //android.support.v4
        public static int dk_no_activity_found_for_intent=0x7F070063; //android.support.v4
        public static int dk_google_play_services_not_available=0x7F070062; //android.support.v4
        public static int dk_generic_error=0x7F070060; //android.support.v4
        public static int dk_suspended_title=0x7F07005D; //android.support.v4
        public static int dk_no_tags=0x7F07005C; //android.support.v4
        public static int dk_character_count=0x7F07005B; //android.support.v4
        public static int dk_message_send=0x7F07005A; //android.support.v4
        public static int dk_notification_exchange_timeout=0x7F07005E; //android.support.v4
        public static int dk_notification_exchange_failed=0x7F07005F; //android.support.v4
        public static int dk_chat_state_not_sent=0x7F070086; //android.support.v4
        public static int dk_chat_state_failed_to_send=0x7F070087; //android.support.v4
        public static int dk_chat_state_failed_on_hold=0x7F070088; //android.support.v4
        public static int dk_chat_state_sent_to_server=0x7F070089; //android.support.v4
        public static int dk_chat_state_sent=0x7F07008A; //android.support.v4
        public static int dk_chat_state_rejected=0x7F07008B; //android.support.v4
        public static int dk_chat_state_failed=0x7F07008C; //android.support.v4
        public static int dk_chat_state_delivered=0x7F07008D; //android.support.v4
        public static int dk_chat_state_not_read=0x7F07008E; //android.support.v4
        public static int dk_chat_state_read=0x7F07008F; //android.support.v4
        public static int dk_chat_no_items=0x7F070090; //android.support.v4
        public static int dk_group_event_removed=0x7F070093; //android.support.v4
        public static int dk_group_event_added=0x7F070092; //android.support.v4
        public static int dk_chat_message_number_message=0x7F07007D; //android.support.v4
        public static int dk_chat_message_number_call=0x7F07007E; //android.support.v4
        public static int dk_chat_message_number_sms=0x7F07007F; //android.support.v4
        public static int dk_chat_message_no_body=0x7F070091; //android.support.v4
        public static int dk_contact_image=0x7F070094; //android.support.v4
        public static int dk_contact_add_find_action=0x7F070095; //android.support.v4
        public static int dk_contact_add_find_title=0x7F070096; //android.support.v4
        public static int dk_contact_add_find_message=0x7F070097; //android.support.v4
        public static int dk_contact_add_find_add=0x7F070098; //android.support.v4
        public static int dk_contact_add_find_find=0x7F070099; //android.support.v4
        public static int dk_contact_add_title=0x7F07009A; //android.support.v4
        public static int dk_contact_add_positive=0x7F07009B; //android.support.v4
        public static int dk_contact_add_negitive=0x7F07009C; //android.support.v4
        public static int dk_contact_add_description=0x7F07009D; //android.support.v4
        public static int dk_contact_add_progress_title=0x7F07009E; //android.support.v4
        public static int dk_contact_add_progress_description=0x7F07009F; //android.support.v4
        public static int dk_contact_add_failed_title=0x7F0700A0; //android.support.v4
        public static int dk_contact_add_failed_generic=0x7F0700A1; //android.support.v4
        public static int dk_contact_add_failed_description=0x7F0700A2; //android.support.v4
        public static int dk_contact_add_failed_current_user=0x7F0700A3; //android.support.v4
        public static int dk_contact_add_failed_contact_exists=0x7F0700A4; //android.support.v4
        public static int dk_contact_add_failed_positive=0x7F0700A5; //android.support.v4
        public static int dk_contact_add_success_title=0x7F0700A6; //android.support.v4
        public static int dk_contact_add_success_description=0x7F0700A7; //android.support.v4
        public static int dk_contact_add_success_positive=0x7F0700A8; //android.support.v4
        public static int dk_contact_find_finding_title=0x7F0700A9; //android.support.v4
        public static int dk_contact_find_finding_description=0x7F0700AA; //android.support.v4
        public static int dk_contact_find_negitive=0x7F0700AB; //android.support.v4
        public static int dk_contact_find_failed_title=0x7F0700AC; //android.support.v4
        public static int dk_contact_find_failed_description=0x7F0700AD; //android.support.v4
        public static int dk_contact_find_found_title=0x7F0700AE; //android.support.v4
        public static int dk_contact_find_found_number=0x7F0700AF; //android.support.v4
        public static int dk_contact_find_found_description=0x7F0700B0; //android.support.v4
        public static int dk_contact_find_found_add=0x7F0700B1; //android.support.v4
        public static int dk_contact_find_adding_title=0x7F0700B2; //android.support.v4
        public static int dk_contact_find_adding_description=0x7F0700B3; //android.support.v4
        public static int dk_contact_find_none_found_title=0x7F0700B4; //android.support.v4
        public static int dk_contact_find_none_found_negitive=0x7F0700B5; //android.support.v4
        public static int dk_contact_find_none_found_invite=0x7F0700B6; //android.support.v4
        public static int dk_contact_to=0x7F0700B7; //android.support.v4
        public static int dk_contact_to_separator=0x7F0700B8; //android.support.v4
        public static int dk_contact_to_separator_last=0x7F0700B9; //android.support.v4
        public static int dk_contact_invite_title=0x7F0700BA; //android.support.v4
        public static int dk_contact_invite_sms=0x7F0700BB; //android.support.v4
        public static int dk_contact_invite_email=0x7F0700BC; //android.support.v4
        public static int dk_contact_invite_facebook=0x7F0700BD; //android.support.v4
        public static int dk_contact_invite_twitter=0x7F0700BE; //android.support.v4
        public static int dk_contact_user_id=0x7F0700BF; //android.support.v4
        public static int dk_contact_details_popup_ok=0x7F0700C1; //android.support.v4
        public static int dk_contact_delete_confirm_single=0x7F0700C2; //android.support.v4
        public static int dk_contact_delete_confirm_multiple=0x7F0700C3; //android.support.v4
        public static int dk_contact_no_items=0x7F0700C4; //android.support.v4
        public static int decline=0x7F070003; //android.support.v4
        public static int accept=0x7F070002; //android.support.v4
        public static int create_calendar_title=0x7F070004; //android.support.v4
        public static int create_calendar_message=0x7F070005; //android.support.v4
        public static int store_picture_title=0x7F070000; //android.support.v4
        public static int store_picture_message=0x7F070001; //android.support.v4
        public static int common_google_play_services_enable_button=0x7F070012; //android.support.v4
        public static int common_google_play_services_enable_text=0x7F070011; //android.support.v4
        public static int common_google_play_services_enable_title=0x7F070010; //android.support.v4
        public static int common_google_play_services_install_button=0x7F07000F; //android.support.v4
        public static int common_google_play_services_install_text_phone=0x7F07000D; //android.support.v4
        public static int common_google_play_services_install_text_tablet=0x7F07000E; //android.support.v4
        public static int common_google_play_services_install_title=0x7F07000C; //android.support.v4
        public static int common_google_play_services_invalid_account_text=0x7F07001A; //android.support.v4
        public static int common_google_play_services_invalid_account_title=0x7F070019; //android.support.v4
        public static int common_google_play_services_needs_enabling_title=0x7F07000A; //android.support.v4
        public static int common_google_play_services_network_error_text=0x7F070018; //android.support.v4
        public static int common_google_play_services_network_error_title=0x7F070017; //android.support.v4
        public static int common_google_play_services_notification_needs_installation_title=0x7F070007; //android.support.v4
        public static int common_google_play_services_notification_needs_update_title=0x7F070008; //android.support.v4
        public static int common_google_play_services_notification_ticker=0x7F070006; //android.support.v4
        public static int common_google_play_services_unknown_issue=0x7F07001B; //android.support.v4
        public static int common_google_play_services_unsupported_text=0x7F07001D; //android.support.v4
        public static int common_google_play_services_unsupported_title=0x7F07001C; //android.support.v4
        public static int common_google_play_services_update_button=0x7F07001E; //android.support.v4
        public static int common_google_play_services_update_text=0x7F070015; //android.support.v4
        public static int common_google_play_services_update_title=0x7F070013; //android.support.v4
        public static int common_signin_button_text=0x7F07001F; //android.support.v4
        public static int common_signin_button_text_long=0x7F070020; //android.support.v4
        public static int common_google_play_services_error_notification_requested_by_msg=0x7F07000B; //android.support.v4
        public static int common_android_wear_notification_needs_update_text=0x7F070009; //android.support.v4
        public static int common_open_on_phone=0x7F070021; //android.support.v4
        public static int common_android_wear_update_title=0x7F070014; //android.support.v4
        public static int common_android_wear_update_text=0x7F070016; //android.support.v4
        public static int mr_media_route_button_content_description=0x7F070023; //android.support.v4
        public static int mr_media_route_chooser_searching=0x7F070024; //android.support.v4
        public static int mr_media_route_chooser_title=0x7F070025; //android.support.v4
        public static int mr_media_route_controller_disconnect=0x7F070026; //android.support.v4
        public static int mr_system_route_name=0x7F070027; //android.support.v4
        public static int mr_user_route_category_name=0x7F070028; //android.support.v4
        public static int abc_search_hint=0x7F070038; //android.support.v4
        public static int abc_toolbar_collapse_description=0x7F070039; //android.support.v4
        public static int status_bar_notification_info_overflow=0x7F07003A; //android.support.v4
        public static int wallet_buy_button_place_holder=0x7F070022; //android.support.v4
        public static int lblMobileNumberExtention=0x7F070113; //android.support.v4
        public static int lblMobileNumber=0x7F070114; //android.support.v4
        public static int lblPassword=0x7F070115; //android.support.v4
        public static int lblFullName=0x7F070116; //android.support.v4
        public static int lblEmail=0x7F070117; //android.support.v4
        public static int lblAgeRange=0x7F070118; //android.support.v4
        public static int lblGender=0x7F070119; //android.support.v4
        public static int lblSecretQuestion=0x7F07011A; //android.support.v4
        public static int lblSecretAnswer=0x7F07011B; //android.support.v4
        public static int lblReferralCode=0x7F07011C; //android.support.v4
        public static int com_facebook_loginview_log_in_button=0x7F070102; //android.support.v4
        public static int com_facebook_loginview_log_out_button=0x7F070105; //android.support.v4
        public static int com_facebook_loginview_log_in_button_long=0x7F070103; //android.support.v4
        public static int com_facebook_loginview_logged_in_as=0x7F070106; //android.support.v4
        public static int com_facebook_loginview_logged_in_using_facebook=0x7F070107; //android.support.v4
        public static int com_facebook_loginview_log_out_action=0x7F070104; //android.support.v4
        public static int com_facebook_loginview_cancel_action=0x7F070101; //android.support.v4
        public static int com_facebook_like_button_liked=0x7F0700FE; //android.support.v4
        public static int com_facebook_like_button_not_liked=0x7F0700FF; //android.support.v4
        public static int com_facebook_internet_permission_error_title=0x7F0700FD; //android.support.v4
        public static int com_facebook_internet_permission_error_message=0x7F0700FC; //android.support.v4
        public static int com_facebook_image_download_unknown_error=0x7F0700FB; //android.support.v4
        public static int com_facebook_send_button_text=0x7F070108; //android.support.v4
        public static int com_facebook_share_button_text=0x7F070109; //android.support.v4
        public static int com_facebook_tooltip_default=0x7F07010A; //android.support.v4
        public static int com_facebook_loading=0x7F070100; //android.support.v4
        public static int messenger_send_button_text=0x7F07010B; //android.support.v4
        public static int facebook_app_id=0x7F07010F; //android.support.v4
        public static int homeAsUpEnabled=0x7F07010D; //android.support.v4
        public static int label=0x7F070110; //android.support.v4
        public static int lblWelcomeText=0x7F070112; //android.support.v4
        public static int openedDrawer=0x7F070138; //android.support.v4
        public static int closedDrawer=0x7F070139; //android.support.v4
        public static int issuetype_prompt=0x7F070133; //android.support.v4
        public static int phoneNumberExt_prompt=0x7F070134; //android.support.v4
        public static int agerange_prompt=0x7F070135; //android.support.v4
        public static int gender_prompt=0x7F070136; //android.support.v4
        public static int secretquestion_prompt=0x7F070137; //android.support.v4
        public static int lblVideo=0x7F070132; //android.support.v4
    }


    public static final class drawable {

        public static int ab_solid_action_bar = 0x7f020000;
        public static int abc_ab_share_pack_mtrl_alpha = 0x7f020001;
        public static int abc_btn_borderless_material = 0x7f020002;
        public static int abc_btn_check_material = 0x7f020003;
        public static int abc_btn_check_to_on_mtrl_000 = 0x7f020004;
        public static int abc_btn_check_to_on_mtrl_015 = 0x7f020005;
        public static int abc_btn_default_mtrl_shape = 0x7f020006;
        public static int abc_btn_radio_material = 0x7f020007;
        public static int abc_btn_radio_to_on_mtrl_000 = 0x7f020008;
        public static int abc_btn_radio_to_on_mtrl_015 = 0x7f020009;
        public static int abc_btn_rating_star_off_mtrl_alpha = 0x7f02000a;
        public static int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000b;
        public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000c;
        public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000d;
        public static int abc_cab_background_internal_bg = 0x7f02000e;
        public static int abc_cab_background_top_material = 0x7f02000f;
        public static int abc_cab_background_top_mtrl_alpha = 0x7f020010;
        public static int abc_dialog_material_background_dark = 0x7f020011;
        public static int abc_dialog_material_background_light = 0x7f020012;
        public static int abc_edit_text_material = 0x7f020013;
        public static int abc_ic_ab_back_mtrl_am_alpha = 0x7f020014;
        public static int abc_ic_clear_mtrl_alpha = 0x7f020015;
        public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f020016;
        public static int abc_ic_go_search_api_mtrl_alpha = 0x7f020017;
        public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020018;
        public static int abc_ic_menu_cut_mtrl_alpha = 0x7f020019;
        public static int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f02001a;
        public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001b;
        public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001c;
        public static int abc_ic_menu_share_mtrl_alpha = 0x7f02001d;
        public static int abc_ic_search = 0x7f02001e;
        public static int abc_ic_search_api_holo_light = 0x7f02001f;
        public static int abc_ic_search_api_mtrl_alpha = 0x7f020020;
        public static int abc_ic_voice_search_api_mtrl_alpha = 0x7f020021;
        public static int abc_item_background_holo_dark = 0x7f020022;
        public static int abc_item_background_holo_light = 0x7f020023;
        public static int abc_list_divider_mtrl_alpha = 0x7f020024;
        public static int abc_list_focused_holo = 0x7f020025;
        public static int abc_list_longpressed_holo = 0x7f020026;
        public static int abc_list_pressed_holo_dark = 0x7f020027;
        public static int abc_list_pressed_holo_light = 0x7f020028;
        public static int abc_list_selector_background_transition_holo_dark = 0x7f020029;
        public static int abc_list_selector_background_transition_holo_light = 0x7f02002a;
        public static int abc_list_selector_disabled_holo_dark = 0x7f02002b;
        public static int abc_list_selector_disabled_holo_light = 0x7f02002c;
        public static int abc_list_selector_holo_dark = 0x7f02002d;
        public static int abc_list_selector_holo_light = 0x7f02002e;
        public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002f;
        public static int abc_popup_background_mtrl_mult = 0x7f020030;
        public static int abc_ratingbar_full_material = 0x7f020031;
        public static int abc_spinner_mtrl_am_alpha = 0x7f020032;
        public static int abc_spinner_textfield_background_material = 0x7f020033;
        public static int abc_switch_thumb_material = 0x7f020034;
        public static int abc_switch_track_mtrl_alpha = 0x7f020035;
        public static int abc_tab_indicator_material = 0x7f020036;
        public static int abc_tab_indicator_mtrl_alpha = 0x7f020037;
        public static int abc_text_cursor_mtrl_alpha = 0x7f020038;
        public static int abc_textfield_activated_mtrl_alpha = 0x7f020039;
        public static int abc_textfield_default_mtrl_alpha = 0x7f02003a;
        public static int abc_textfield_search_activated_mtrl_alpha = 0x7f02003b;
        public static int abc_textfield_search_default_mtrl_alpha = 0x7f02003c;
        public static int abc_textfield_search_material = 0x7f02003d;
        public static int accounticon = 0x7f02003e;
        public static int arbutton = 0x7f02003f;
        public static int aredittext = 0x7f020040;
        public static int arlabel = 0x7f020041;
        public static int arlinkbutton = 0x7f020042;
        public static int arlogo = 0x7f020043;
        public static int chaticon = 0x7f020044;
        public static int cloud = 0x7f020045;
        public static int com_facebook_button_background = 0x7f020046;
        public static int com_facebook_button_icon = 0x7f020047;
        public static int com_facebook_button_like_background = 0x7f020048;
        public static int com_facebook_button_like_icon_selected = 0x7f020049;
        public static int com_facebook_button_login_silver_background = 0x7f02004a;
        public static int com_facebook_button_send_background = 0x7f02004b;
        public static int com_facebook_button_send_icon = 0x7f02004c;
        public static int com_facebook_close = 0x7f02004d;
        public static int com_facebook_profile_picture_blank_portrait = 0x7f02004e;
        public static int com_facebook_profile_picture_blank_square = 0x7f02004f;
        public static int com_facebook_tooltip_black_background = 0x7f020050;
        public static int com_facebook_tooltip_black_bottomnub = 0x7f020051;
        public static int com_facebook_tooltip_black_topnub = 0x7f020052;
        public static int com_facebook_tooltip_black_xout = 0x7f020053;
        public static int com_facebook_tooltip_blue_background = 0x7f020054;
        public static int com_facebook_tooltip_blue_bottomnub = 0x7f020055;
        public static int com_facebook_tooltip_blue_topnub = 0x7f020056;
        public static int com_facebook_tooltip_blue_xout = 0x7f020057;
        public static int common_full_open_on_phone = 0x7f020058;
        public static int common_ic_googleplayservices = 0x7f020059;
        public static int common_signin_btn_icon_dark = 0x7f02005a;
        public static int common_signin_btn_icon_disabled_dark = 0x7f02005b;
        public static int common_signin_btn_icon_disabled_focus_dark = 0x7f02005c;
        public static int common_signin_btn_icon_disabled_focus_light = 0x7f02005d;
        public static int common_signin_btn_icon_disabled_light = 0x7f02005e;
        public static int common_signin_btn_icon_focus_dark = 0x7f02005f;
        public static int common_signin_btn_icon_focus_light = 0x7f020060;
        public static int common_signin_btn_icon_light = 0x7f020061;
        public static int common_signin_btn_icon_normal_dark = 0x7f020062;
        public static int common_signin_btn_icon_normal_light = 0x7f020063;
        public static int common_signin_btn_icon_pressed_dark = 0x7f020064;
        public static int common_signin_btn_icon_pressed_light = 0x7f020065;
        public static int common_signin_btn_text_dark = 0x7f020066;
        public static int common_signin_btn_text_disabled_dark = 0x7f020067;
        public static int common_signin_btn_text_disabled_focus_dark = 0x7f020068;
        public static int common_signin_btn_text_disabled_focus_light = 0x7f020069;
        public static int common_signin_btn_text_disabled_light = 0x7f02006a;
        public static int common_signin_btn_text_focus_dark = 0x7f02006b;
        public static int common_signin_btn_text_focus_light = 0x7f02006c;
        public static int common_signin_btn_text_light = 0x7f02006d;
        public static int common_signin_btn_text_normal_dark = 0x7f02006e;
        public static int common_signin_btn_text_normal_light = 0x7f02006f;
        public static int common_signin_btn_text_pressed_dark = 0x7f020070;
        public static int common_signin_btn_text_pressed_light = 0x7f020071;
        public static int dk_attach_mime_type_download = 0x7f020072;
        public static int dk_attach_mime_type_error = 0x7f020073;
        public static int dk_attach_mime_type_loading_frame1 = 0x7f020074;
        public static int dk_attach_mime_type_loading_frame2 = 0x7f020075;
        public static int dk_attach_mime_type_loading_frame3 = 0x7f020076;
        public static int dk_attach_mime_type_loading_frame4 = 0x7f020077;
        public static int dk_attach_mime_type_loading_frame5 = 0x7f020078;
        public static int dk_attach_mime_type_loading_frame6 = 0x7f020079;
        public static int dk_attach_mime_type_loading_frame7 = 0x7f02007a;
        public static int dk_attach_mime_type_loading_frame8 = 0x7f02007b;
        public static int dk_attach_mime_type_tick = 0x7f02007c;
        public static int dk_audio_mime_type_download = 0x7f02007d;
        public static int dk_audio_mime_type_error = 0x7f02007e;
        public static int dk_audio_mime_type_loading_frame1 = 0x7f02007f;
        public static int dk_audio_mime_type_loading_frame2 = 0x7f020080;
        public static int dk_audio_mime_type_loading_frame3 = 0x7f020081;
        public static int dk_audio_mime_type_loading_frame4 = 0x7f020082;
        public static int dk_audio_mime_type_loading_frame5 = 0x7f020083;
        public static int dk_audio_mime_type_loading_frame6 = 0x7f020084;
        public static int dk_audio_mime_type_loading_frame7 = 0x7f020085;
        public static int dk_audio_mime_type_loading_frame8 = 0x7f020086;
        public static int dk_audio_mime_type_tick = 0x7f020087;
        public static int dk_avatar_plus_icon_selected = 0x7f020088;
        public static int dk_avatar_plus_icon_unselected = 0x7f020089;
        public static int dk_avatar_plus_selector = 0x7f02008a;
        public static int dk_chat_message_received = 0x7f02008b;
        public static int dk_chat_message_reply_send_active = 0x7f02008c;
        public static int dk_chat_message_reply_send_dark = 0x7f02008d;
        public static int dk_chat_message_reply_send_inactive_dark = 0x7f02008e;
        public static int dk_chat_message_reply_send_inactive_light = 0x7f02008f;
        public static int dk_chat_message_reply_send_light = 0x7f020090;
        public static int dk_chat_message_rounded_border = 0x7f020091;
        public static int dk_chat_message_sent = 0x7f020092;
        public static int dk_contact_chosen = 0x7f020093;
        public static int dk_contacts_avatar_default = 0x7f020094;
        public static int dk_edit_text_background_drawable = 0x7f020095;
        public static int dk_edit_text_background_drawable_selected = 0x7f020096;
        public static int dk_edit_text_background_selector = 0x7f020097;
        public static int dk_edit_text_cursor_drawable = 0x7f020098;
        public static int dk_excel_mime_type_download = 0x7f020099;
        public static int dk_excel_mime_type_error = 0x7f02009a;
        public static int dk_excel_mime_type_loading_frame1 = 0x7f02009b;
        public static int dk_excel_mime_type_loading_frame2 = 0x7f02009c;
        public static int dk_excel_mime_type_loading_frame3 = 0x7f02009d;
        public static int dk_excel_mime_type_loading_frame4 = 0x7f02009e;
        public static int dk_excel_mime_type_loading_frame5 = 0x7f02009f;
        public static int dk_excel_mime_type_loading_frame6 = 0x7f0200a0;
        public static int dk_excel_mime_type_loading_frame7 = 0x7f0200a1;
        public static int dk_excel_mime_type_loading_frame8 = 0x7f0200a2;
        public static int dk_excel_mime_type_tick = 0x7f0200a3;
        public static int dk_group_avatar_default = 0x7f0200a4;
        public static int dk_horizontal_line = 0x7f0200a5;
        public static int dk_ic_action_add_person_dark = 0x7f0200a6;
        public static int dk_ic_action_add_person_light = 0x7f0200a7;
        public static int dk_ic_action_create_message_dark = 0x7f0200a8;
        public static int dk_ic_action_create_message_light = 0x7f0200a9;
        public static int dk_ic_action_discard_dark = 0x7f0200aa;
        public static int dk_ic_action_discard_light = 0x7f0200ab;
        public static int dk_ic_action_expand_dark = 0x7f0200ac;
        public static int dk_ic_action_expand_light = 0x7f0200ad;
        public static int dk_ic_action_forward_dark = 0x7f0200ae;
        public static int dk_ic_action_forward_light = 0x7f0200af;
        public static int dk_ic_action_invite_contact_dark = 0x7f0200b0;
        public static int dk_ic_action_invite_contact_light = 0x7f0200b1;
        public static int dk_ic_action_new_message_dark = 0x7f0200b2;
        public static int dk_ic_action_new_message_light = 0x7f0200b3;
        public static int dk_ic_action_save_dark = 0x7f0200b4;
        public static int dk_ic_action_save_light = 0x7f0200b5;
        public static int dk_ic_action_search_dark = 0x7f0200b6;
        public static int dk_ic_action_search_light = 0x7f0200b7;
        public static int dk_ic_action_settings_dark = 0x7f0200b8;
        public static int dk_ic_action_settings_light = 0x7f0200b9;
        public static int dk_ic_action_share_dark = 0x7f0200ba;
        public static int dk_ic_action_share_light = 0x7f0200bb;
        public static int dk_ic_action_user_properties_dark = 0x7f0200bc;
        public static int dk_ic_action_user_properties_light = 0x7f0200bd;
        public static int dk_ic_attach = 0x7f0200be;
        public static int dk_ic_attach_active = 0x7f0200bf;
        public static int dk_ic_attach_inactive = 0x7f0200c0;
        public static int dk_ic_chat_message_status_delivered = 0x7f0200c1;
        public static int dk_ic_chat_message_status_failed = 0x7f0200c2;
        public static int dk_ic_chat_message_status_read = 0x7f0200c3;
        public static int dk_ic_chat_message_status_sent = 0x7f0200c4;
        public static int dk_ic_conversation_count = 0x7f0200c5;
        public static int dk_ic_conversation_group_chat = 0x7f0200c6;
        public static int dk_ic_conversation_single_chat = 0x7f0200c7;
        public static int dk_ic_message_event_user_joined = 0x7f0200c8;
        public static int dk_ic_message_event_user_left = 0x7f0200c9;
        public static int dk_ic_notification_chat = 0x7f0200ca;
        public static int dk_ic_notification_rich = 0x7f0200cb;
        public static int dk_ic_notification_simple = 0x7f0200cc;
        public static int dk_image_mime_type_download = 0x7f0200cd;
        public static int dk_image_mime_type_error = 0x7f0200ce;
        public static int dk_image_mime_type_loading_frame1 = 0x7f0200cf;
        public static int dk_image_mime_type_loading_frame2 = 0x7f0200d0;
        public static int dk_image_mime_type_loading_frame3 = 0x7f0200d1;
        public static int dk_image_mime_type_loading_frame4 = 0x7f0200d2;
        public static int dk_image_mime_type_loading_frame5 = 0x7f0200d3;
        public static int dk_image_mime_type_loading_frame6 = 0x7f0200d4;
        public static int dk_image_mime_type_loading_frame7 = 0x7f0200d5;
        public static int dk_image_mime_type_loading_frame8 = 0x7f0200d6;
        public static int dk_image_mime_type_tick = 0x7f0200d7;
        public static int dk_image_not_found = 0x7f0200d8;
        public static int dk_listview_cell_disabled = 0x7f0200d9;
        public static int dk_listview_cell_pressed = 0x7f0200da;
        public static int dk_listview_selector = 0x7f0200db;
        public static int dk_pdf_mime_type_download = 0x7f0200dc;
        public static int dk_pdf_mime_type_error = 0x7f0200dd;
        public static int dk_pdf_mime_type_loading_frame1 = 0x7f0200de;
        public static int dk_pdf_mime_type_loading_frame2 = 0x7f0200df;
        public static int dk_pdf_mime_type_loading_frame3 = 0x7f0200e0;
        public static int dk_pdf_mime_type_loading_frame4 = 0x7f0200e1;
        public static int dk_pdf_mime_type_loading_frame5 = 0x7f0200e2;
        public static int dk_pdf_mime_type_loading_frame6 = 0x7f0200e3;
        public static int dk_pdf_mime_type_loading_frame7 = 0x7f0200e4;
        public static int dk_pdf_mime_type_loading_frame8 = 0x7f0200e5;
        public static int dk_pdf_mime_type_tick = 0x7f0200e6;
        public static int dk_progress_animation_attach_mime_type = 0x7f0200e7;
        public static int dk_progress_animation_audio_mime_type = 0x7f0200e8;
        public static int dk_progress_animation_excel_mime_type = 0x7f0200e9;
        public static int dk_progress_animation_pdf_mime_type = 0x7f0200ea;
        public static int dk_progress_animation_video_mime_type = 0x7f0200eb;
        public static int dk_progress_animation_word_mime_type = 0x7f0200ec;
        public static int dk_rich_message_avatar_defualt = 0x7f0200ed;
        public static int dk_settings_button_background = 0x7f0200ee;
        public static int dk_video_mime_type_download = 0x7f0200ef;
        public static int dk_video_mime_type_error = 0x7f0200f0;
        public static int dk_video_mime_type_loading_frame1 = 0x7f0200f1;
        public static int dk_video_mime_type_loading_frame2 = 0x7f0200f2;
        public static int dk_video_mime_type_loading_frame3 = 0x7f0200f3;
        public static int dk_video_mime_type_loading_frame4 = 0x7f0200f4;
        public static int dk_video_mime_type_loading_frame5 = 0x7f0200f5;
        public static int dk_video_mime_type_loading_frame6 = 0x7f0200f6;
        public static int dk_video_mime_type_loading_frame7 = 0x7f0200f7;
        public static int dk_video_mime_type_loading_frame8 = 0x7f0200f8;
        public static int dk_video_mime_type_tick = 0x7f0200f9;
        public static int dk_word_mime_type_download = 0x7f0200fa;
        public static int dk_word_mime_type_error = 0x7f0200fb;
        public static int dk_word_mime_type_loading_frame1 = 0x7f0200fc;
        public static int dk_word_mime_type_loading_frame2 = 0x7f0200fd;
        public static int dk_word_mime_type_loading_frame3 = 0x7f0200fe;
        public static int dk_word_mime_type_loading_frame4 = 0x7f0200ff;
        public static int dk_word_mime_type_loading_frame5 = 0x7f020100;
        public static int dk_word_mime_type_loading_frame6 = 0x7f020101;
        public static int dk_word_mime_type_loading_frame7 = 0x7f020102;
        public static int dk_word_mime_type_loading_frame8 = 0x7f020103;
        public static int dk_word_mime_type_tick = 0x7f020104;
        public static int downloadicon = 0x7f020105;
        public static int exiticon = 0x7f020106;
        public static int ic_arrow_back_white_24dp = 0x7f020107;
        public static int ic_plusone_medium_off_client = 0x7f020108;
        public static int ic_plusone_small_off_client = 0x7f020109;
        public static int ic_plusone_standard_off_client = 0x7f02010a;
        public static int ic_plusone_tall_off_client = 0x7f02010b;
        public static int icon = 0x7f02010c;
        public static int icon120 = 0x7f02010d;
        public static int info32 = 0x7f02010e;
        public static int menu32 = 0x7f02010f;
        public static int menu_list_divider = 0x7f020110;
        public static int messenger_bubble_large_blue = 0x7f020111;
        public static int messenger_bubble_large_white = 0x7f020112;
        public static int messenger_bubble_small_blue = 0x7f020113;
        public static int messenger_bubble_small_white = 0x7f020114;
        public static int messenger_button_blue_bg_round = 0x7f020115;
        public static int messenger_button_blue_bg_selector = 0x7f020116;
        public static int messenger_button_send_round_shadow = 0x7f020117;
        public static int messenger_button_white_bg_round = 0x7f020118;
        public static int messenger_button_white_bg_selector = 0x7f020119;
        public static int mpasslogo = 0x7f02011a;
        public static int mr_ic_audio_vol = 0x7f02011b;
        public static int mr_ic_media_route_connecting_holo_dark = 0x7f02011c;
        public static int mr_ic_media_route_connecting_holo_light = 0x7f02011d;
        public static int mr_ic_media_route_disabled_holo_dark = 0x7f02011e;
        public static int mr_ic_media_route_disabled_holo_light = 0x7f02011f;
        public static int mr_ic_media_route_holo_dark = 0x7f020120;
        public static int mr_ic_media_route_holo_light = 0x7f020121;
        public static int mr_ic_media_route_off_holo_dark = 0x7f020122;
        public static int mr_ic_media_route_off_holo_light = 0x7f020123;
        public static int mr_ic_media_route_on_0_holo_dark = 0x7f020124;
        public static int mr_ic_media_route_on_0_holo_light = 0x7f020125;
        public static int mr_ic_media_route_on_1_holo_dark = 0x7f020126;
        public static int mr_ic_media_route_on_1_holo_light = 0x7f020127;
        public static int mr_ic_media_route_on_2_holo_dark = 0x7f020128;
        public static int mr_ic_media_route_on_2_holo_light = 0x7f020129;
        public static int mr_ic_media_route_on_holo_dark = 0x7f02012a;
        public static int mr_ic_media_route_on_holo_light = 0x7f02012b;
        public static int next64 = 0x7f02012c;
        public static int notavailable = 0x7f02012d;
        public static int notification_template_icon_bg = 0x7f020163;
        public static int page1icon = 0x7f02012e;
        public static int page1icon2 = 0x7f02012f;
        public static int page1icon3 = 0x7f020130;
        public static int page2icon = 0x7f020131;
        public static int page2icon2 = 0x7f020132;
        public static int page2icon3 = 0x7f020133;
        public static int page3icon = 0x7f020134;
        public static int page3icon2 = 0x7f020135;
        public static int page3icon3 = 0x7f020136;
        public static int page4icon = 0x7f020137;
        public static int page4icon2 = 0x7f020138;
        public static int page4icon3 = 0x7f020139;
        public static int page5icon = 0x7f02013a;
        public static int page5icon2 = 0x7f02013b;
        public static int page5icon3 = 0x7f02013c;
        public static int page6icon = 0x7f02013d;
        public static int page6icon2 = 0x7f02013e;
        public static int page6icon3 = 0x7f02013f;
        public static int page7icon = 0x7f020140;
        public static int page7icon2 = 0x7f020141;
        public static int page7icon3 = 0x7f020142;
        public static int page8icon = 0x7f020143;
        public static int page8icon2 = 0x7f020144;
        public static int page8icon3 = 0x7f020145;
        public static int page9icon = 0x7f020146;
        public static int page9icon2 = 0x7f020147;
        public static int page9icon3 = 0x7f020148;
        public static int powered_by_google_dark = 0x7f020149;
        public static int powered_by_google_light = 0x7f02014a;
        public static int prev64 = 0x7f02014b;
        public static int problem = 0x7f02014c;
        public static int problemicon = 0x7f02014d;
        public static int psts_background_tab = 0x7f02014e;
        public static int questionmarkicon = 0x7f02014f;
        public static int rateusicon = 0x7f020150;
        public static int refresh64 = 0x7f020151;
        public static int rewardicon = 0x7f020152;
        public static int search32 = 0x7f020153;
        public static int spinner01 = 0x7f020154;
        public static int spinner02 = 0x7f020155;
        public static int spinner03 = 0x7f020156;
        public static int spinner04 = 0x7f020157;
        public static int spinner05 = 0x7f020158;
        public static int spinner06 = 0x7f020159;
        public static int tick = 0x7f02015a;
        public static int tick32 = 0x7f02015b;
        public static int vid1 = 0x7f02015c;
        public static int vid2 = 0x7f02015d;
        public static int vid3 = 0x7f02015e;
        public static int vidtip = 0x7f02015f;
        public static int waiting32 = 0x7f020160;
        public static int wall_list_divider = 0x7f020161;
        public static int xggprogressdialoganimation = 0x7f020162;
    }


    public static final class anim {
        public static int abc_fade_in = 0x7f040000;
        public static int abc_fade_out = 0x7f040001;
        public static int abc_grow_fade_in_from_bottom = 0x7f040002;
        public static int abc_popup_enter = 0x7f040003;
        public static int abc_popup_exit = 0x7f040004;
        public static int abc_shrink_fade_out_from_bottom = 0x7f040005;
        public static int abc_slide_in_bottom = 0x7f040006;
        public static int abc_slide_in_top = 0x7f040007;
        public static int abc_slide_out_bottom = 0x7f040008;
        public static int abc_slide_out_top = 0x7f040009;
    }

    public static final class attr {
        public static int actionBarDivider = 0x7f01008e;
        public static int actionBarItemBackground = 0x7f01008f;
        public static int actionBarPopupTheme = 0x7f010088;
        public static int actionBarSize = 0x7f01008d;
        public static int actionBarSplitStyle = 0x7f01008a;
        public static int actionBarStyle = 0x7f010089;
        public static int actionBarTabBarStyle = 0x7f010084;
        public static int actionBarTabStyle = 0x7f010083;
        public static int actionBarTabTextStyle = 0x7f010085;
        public static int actionBarTheme = 0x7f01008b;
        public static int actionBarWidgetTheme = 0x7f01008c;
        public static int actionButtonStyle = 0x7f0100a8;
        public static int actionDropDownStyle = 0x7f0100a4;
        public static int actionLayout = 0x7f01005b;
        public static int actionMenuTextAppearance = 0x7f010090;
        public static int actionMenuTextColor = 0x7f010091;
        public static int actionModeBackground = 0x7f010094;
        public static int actionModeCloseButtonStyle = 0x7f010093;
        public static int actionModeCloseDrawable = 0x7f010096;
        public static int actionModeCopyDrawable = 0x7f010098;
        public static int actionModeCutDrawable = 0x7f010097;
        public static int actionModeFindDrawable = 0x7f01009c;
        public static int actionModePasteDrawable = 0x7f010099;
        public static int actionModePopupWindowStyle = 0x7f01009e;
        public static int actionModeSelectAllDrawable = 0x7f01009a;
        public static int actionModeShareDrawable = 0x7f01009b;
        public static int actionModeSplitBackground = 0x7f010095;
        public static int actionModeStyle = 0x7f010092;
        public static int actionModeWebSearchDrawable = 0x7f01009d;
        public static int actionOverflowButtonStyle = 0x7f010086;
        public static int actionOverflowMenuStyle = 0x7f010087;
        public static int actionProviderClass = 0x7f01005d;
        public static int actionViewClass = 0x7f01005c;
        public static int activityChooserViewStyle = 0x7f0100b0;
        public static int adSize = 0x7f010000;
        public static int adSizes = 0x7f010001;
        public static int adUnitId = 0x7f010002;
        public static int alertDialogButtonGroupStyle = 0x7f0100d1;
        public static int alertDialogCenterButtons = 0x7f0100d2;
        public static int alertDialogStyle = 0x7f0100d0;
        public static int alertDialogTheme = 0x7f0100d3;
        public static int appTheme = 0x7f010016;
        public static int autoCompleteTextViewStyle = 0x7f0100d8;
        public static int background = 0x7f010036;
        public static int backgroundSplit = 0x7f010038;
        public static int backgroundStacked = 0x7f010037;
        public static int backgroundTint = 0x7f0100f1;
        public static int backgroundTintMode = 0x7f0100f2;
        public static int barSize = 0x7f010055;
        public static int border = 0x7f01010a;
        public static int border_color = 0x7f01010b;
        public static int border_width = 0x7f01010c;
        public static int borderlessButtonStyle = 0x7f0100ad;
        public static int buttonBarButtonStyle = 0x7f0100aa;
        public static int buttonBarNegativeButtonStyle = 0x7f0100d6;
        public static int buttonBarNeutralButtonStyle = 0x7f0100d7;
        public static int buttonBarPositiveButtonStyle = 0x7f0100d5;
        public static int buttonBarStyle = 0x7f0100a9;
        public static int buttonPanelSideLayout = 0x7f010049;
        public static int buttonStyle = 0x7f0100d9;
        public static int buttonStyleSmall = 0x7f0100da;
        public static int buyButtonAppearance = 0x7f01001d;
        public static int buyButtonHeight = 0x7f01001a;
        public static int buyButtonText = 0x7f01001c;
        public static int buyButtonWidth = 0x7f01001b;
        public static int cameraBearing = 0x7f010007;
        public static int cameraTargetLat = 0x7f010008;
        public static int cameraTargetLng = 0x7f010009;
        public static int cameraTilt = 0x7f01000a;
        public static int cameraZoom = 0x7f01000b;
        public static int checkboxStyle = 0x7f0100db;
        public static int checkedTextViewStyle = 0x7f0100dc;
        public static int circleCrop = 0x7f010005;
        public static int circularImageViewStyle = 0x7f010112;
        public static int closeIcon = 0x7f010065;
        public static int closeItemLayout = 0x7f010046;
        public static int collapseContentDescription = 0x7f0100eb;
        public static int collapseIcon = 0x7f0100ea;
        public static int color = 0x7f01004f;
        public static int colorAccent = 0x7f0100ca;
        public static int colorButtonNormal = 0x7f0100ce;
        public static int colorControlActivated = 0x7f0100cc;
        public static int colorControlHighlight = 0x7f0100cd;
        public static int colorControlNormal = 0x7f0100cb;
        public static int colorPrimary = 0x7f0100c8;
        public static int colorPrimaryDark = 0x7f0100c9;
        public static int colorSwitchThumbNormal = 0x7f0100cf;
        public static int com_facebook_auxiliary_view_position = 0x7f010117;
        public static int com_facebook_confirm_logout = 0x7f010119;
        public static int com_facebook_foreground_color = 0x7f010113;
        public static int com_facebook_horizontal_alignment = 0x7f010118;
        public static int com_facebook_is_cropped = 0x7f01011e;
        public static int com_facebook_login_text = 0x7f01011a;
        public static int com_facebook_logout_text = 0x7f01011b;
        public static int com_facebook_object_id = 0x7f010114;
        public static int com_facebook_object_type = 0x7f010115;
        public static int com_facebook_preset_size = 0x7f01011d;
        public static int com_facebook_style = 0x7f010116;
        public static int com_facebook_tooltip_mode = 0x7f01011c;
        public static int commitIcon = 0x7f01006a;
        public static int contentInsetEnd = 0x7f010041;
        public static int contentInsetLeft = 0x7f010042;
        public static int contentInsetRight = 0x7f010043;
        public static int contentInsetStart = 0x7f010040;
        public static int customNavigationLayout = 0x7f010039;
        public static int debugDraw = 0x7f010106;
        public static int defaultQueryHint = 0x7f010064;
        public static int dialogPreferredPadding = 0x7f0100a2;
        public static int dialogTheme = 0x7f0100a1;
        public static int disableChildrenWhenDisabled = 0x7f010071;
        public static int displayOptions = 0x7f01002f;
        public static int divider = 0x7f010035;
        public static int dividerHorizontal = 0x7f0100af;
        public static int dividerPadding = 0x7f010059;
        public static int dividerVertical = 0x7f0100ae;
        public static int dk_action_background_color = 0x7f010101;
        public static int dk_action_forground_color = 0x7f010102;
        public static int dk_chat_message_reply_send_background = 0x7f0100ff;
        public static int dk_ic_action_add_person = 0x7f0100f4;
        public static int dk_ic_action_create_message = 0x7f0100f8;
        public static int dk_ic_action_delete = 0x7f0100f3;
        public static int dk_ic_action_expand = 0x7f0100f7;
        public static int dk_ic_action_forward = 0x7f0100f5;
        public static int dk_ic_action_invite = 0x7f0100fd;
        public static int dk_ic_action_save = 0x7f0100fb;
        public static int dk_ic_action_search = 0x7f0100fa;
        public static int dk_ic_action_settings = 0x7f0100fc;
        public static int dk_ic_action_share = 0x7f0100f6;
        public static int dk_ic_action_user_properties = 0x7f0100f9;
        public static int dk_ic_save = 0x7f0100fe;
        public static int dk_text_color = 0x7f010100;
        public static int drawableSize = 0x7f010051;
        public static int drawerArrowStyle = 0x7f01002a;
        public static int dropDownListViewStyle = 0x7f0100c0;
        public static int dropdownListPreferredItemHeight = 0x7f0100a5;
        public static int editTextBackground = 0x7f0100b6;
        public static int editTextColor = 0x7f0100b5;
        public static int editTextStyle = 0x7f0100dd;
        public static int elevation = 0x7f010044;
        public static int environment = 0x7f010017;
        public static int expandActivityOverflowButtonDrawable = 0x7f010048;
        public static int externalRouteEnabledDrawable = 0x7f010029;
        public static int fragmentMode = 0x7f010019;
        public static int fragmentStyle = 0x7f010018;
        public static int gapBetweenBars = 0x7f010052;
        public static int goIcon = 0x7f010066;
        public static int height = 0x7f01002b;
        public static int hideOnContentScroll = 0x7f01003f;
        public static int homeAsUpIndicator = 0x7f0100a7;
        public static int homeLayout = 0x7f01003a;
        public static int horizontalSpacing = 0x7f010103;
        public static int icon = 0x7f010033;
        public static int iconifiedByDefault = 0x7f010062;
        public static int imageAspectRatio = 0x7f010004;
        public static int imageAspectRatioAdjust = 0x7f010003;
        public static int indeterminateProgressStyle = 0x7f01003c;
        public static int initialActivityCount = 0x7f010047;
        public static int isLightTheme = 0x7f01002c;
        public static int itemPadding = 0x7f01003e;
        public static int layout = 0x7f010061;
        public static int layout_horizontalSpacing = 0x7f010108;
        public static int layout_newLine = 0x7f010107;
        public static int layout_verticalSpacing = 0x7f010109;
        public static int listChoiceBackgroundIndicator = 0x7f0100c7;
        public static int listDividerAlertDialog = 0x7f0100a3;
        public static int listItemLayout = 0x7f01004d;
        public static int listLayout = 0x7f01004a;
        public static int listPopupWindowStyle = 0x7f0100c1;
        public static int listPreferredItemHeight = 0x7f0100bb;
        public static int listPreferredItemHeightLarge = 0x7f0100bd;
        public static int listPreferredItemHeightSmall = 0x7f0100bc;
        public static int listPreferredItemPaddingLeft = 0x7f0100be;
        public static int listPreferredItemPaddingRight = 0x7f0100bf;
        public static int liteMode = 0x7f01000c;
        public static int logo = 0x7f010034;
        public static int mapType = 0x7f010006;
        public static int maskedWalletDetailsBackground = 0x7f010020;
        public static int maskedWalletDetailsButtonBackground = 0x7f010022;
        public static int maskedWalletDetailsButtonTextAppearance = 0x7f010021;
        public static int maskedWalletDetailsHeaderTextAppearance = 0x7f01001f;
        public static int maskedWalletDetailsLogoImageType = 0x7f010024;
        public static int maskedWalletDetailsLogoTextColor = 0x7f010023;
        public static int maskedWalletDetailsTextAppearance = 0x7f01001e;
        public static int maxButtonHeight = 0x7f0100e9;
        public static int measureWithLargestChild = 0x7f010057;
        public static int mediaRouteButtonStyle = 0x7f010025;
        public static int mediaRouteConnectingDrawable = 0x7f010026;
        public static int mediaRouteOffDrawable = 0x7f010027;
        public static int mediaRouteOnDrawable = 0x7f010028;
        public static int middleBarArrowSize = 0x7f010054;
        public static int multiChoiceItemLayout = 0x7f01004b;
        public static int navigationContentDescription = 0x7f0100ed;
        public static int navigationIcon = 0x7f0100ec;
        public static int navigationMode = 0x7f01002e;
        public static int orientation = 0x7f010105;
        public static int overlapAnchor = 0x7f01005f;
        public static int paddingEnd = 0x7f0100ef;
        public static int paddingStart = 0x7f0100ee;
        public static int panelBackground = 0x7f0100c4;
        public static int panelMenuListTheme = 0x7f0100c6;
        public static int panelMenuListWidth = 0x7f0100c5;
        public static int popupMenuStyle = 0x7f0100b3;
        public static int popupPromptView = 0x7f010070;
        public static int popupTheme = 0x7f010045;
        public static int popupWindowStyle = 0x7f0100b4;
        public static int preserveIconSpacing = 0x7f01005e;
        public static int progressBarPadding = 0x7f01003d;
        public static int progressBarStyle = 0x7f01003b;
        public static int prompt = 0x7f01006e;
        public static int pstsDividerColor = 0x7f010121;
        public static int pstsDividerPadding = 0x7f010125;
        public static int pstsDividerWidth = 0x7f010122;
        public static int pstsIndicatorColor = 0x7f01011f;
        public static int pstsIndicatorHeight = 0x7f010123;
        public static int pstsPaddingMiddle = 0x7f01012b;
        public static int pstsScrollOffset = 0x7f010127;
        public static int pstsShouldExpand = 0x7f010129;
        public static int pstsTabBackground = 0x7f010128;
        public static int pstsTabPaddingLeftRight = 0x7f010126;
        public static int pstsTextAllCaps = 0x7f01012a;
        public static int pstsTextAlpha = 0x7f01012d;
        public static int pstsTextColorSelected = 0x7f01012c;
        public static int pstsTextSelectedStyle = 0x7f01012f;
        public static int pstsTextStyle = 0x7f01012e;
        public static int pstsUnderlineColor = 0x7f010120;
        public static int pstsUnderlineHeight = 0x7f010124;
        public static int queryBackground = 0x7f01006c;
        public static int queryHint = 0x7f010063;
        public static int radioButtonStyle = 0x7f0100de;
        public static int ratingBarStyle = 0x7f0100df;
        public static int searchHintIcon = 0x7f010068;
        public static int searchIcon = 0x7f010067;
        public static int searchViewStyle = 0x7f0100ba;
        public static int selectableItemBackground = 0x7f0100ab;
        public static int selectableItemBackgroundBorderless = 0x7f0100ac;
        public static int selector = 0x7f01010d;
        public static int selector_color = 0x7f01010e;
        public static int selector_stroke_color = 0x7f01010f;
        public static int selector_stroke_width = 0x7f010110;
        public static int shadow = 0x7f010111;
        public static int showAsAction = 0x7f01005a;
        public static int showDividers = 0x7f010058;
        public static int showText = 0x7f010078;
        public static int singleChoiceItemLayout = 0x7f01004c;
        public static int spinBars = 0x7f010050;
        public static int spinnerDropDownItemStyle = 0x7f0100a6;
        public static int spinnerMode = 0x7f01006f;
        public static int spinnerStyle = 0x7f0100e0;
        public static int splitTrack = 0x7f010077;
        public static int state_above_anchor = 0x7f010060;
        public static int submitBackground = 0x7f01006d;
        public static int subtitle = 0x7f010030;
        public static int subtitleTextAppearance = 0x7f0100e3;
        public static int subtitleTextStyle = 0x7f010032;
        public static int suggestionRowLayout = 0x7f01006b;
        public static int switchMinWidth = 0x7f010075;
        public static int switchPadding = 0x7f010076;
        public static int switchStyle = 0x7f0100e1;
        public static int switchTextAppearance = 0x7f010074;
        public static int textAllCaps = 0x7f01004e;
        public static int textAppearanceLargePopupMenu = 0x7f01009f;
        public static int textAppearanceListItem = 0x7f0100c2;
        public static int textAppearanceListItemSmall = 0x7f0100c3;
        public static int textAppearanceSearchResultSubtitle = 0x7f0100b8;
        public static int textAppearanceSearchResultTitle = 0x7f0100b7;
        public static int textAppearanceSmallPopupMenu = 0x7f0100a0;
        public static int textColorAlertDialogListItem = 0x7f0100d4;
        public static int textColorSearchUrl = 0x7f0100b9;
        public static int theme = 0x7f0100f0;
        public static int thickness = 0x7f010056;
        public static int thumbTextPadding = 0x7f010073;
        public static int title = 0x7f01002d;
        public static int titleMarginBottom = 0x7f0100e8;
        public static int titleMarginEnd = 0x7f0100e6;
        public static int titleMarginStart = 0x7f0100e5;
        public static int titleMarginTop = 0x7f0100e7;
        public static int titleMargins = 0x7f0100e4;
        public static int titleTextAppearance = 0x7f0100e2;
        public static int titleTextStyle = 0x7f010031;
        public static int toolbarNavigationButtonStyle = 0x7f0100b2;
        public static int toolbarStyle = 0x7f0100b1;
        public static int topBottomBarArrowSize = 0x7f010053;
        public static int track = 0x7f010072;
        public static int uiCompass = 0x7f01000d;
        public static int uiMapToolbar = 0x7f010015;
        public static int uiRotateGestures = 0x7f01000e;
        public static int uiScrollGestures = 0x7f01000f;
        public static int uiTiltGestures = 0x7f010010;
        public static int uiZoomControls = 0x7f010011;
        public static int uiZoomGestures = 0x7f010012;
        public static int useViewLifecycle = 0x7f010013;
        public static int verticalSpacing = 0x7f010104;
        public static int voiceIcon = 0x7f010069;
        public static int windowActionBar = 0x7f010079;
        public static int windowActionBarOverlay = 0x7f01007b;
        public static int windowActionModeOverlay = 0x7f01007c;
        public static int windowFixedHeightMajor = 0x7f010080;
        public static int windowFixedHeightMinor = 0x7f01007e;
        public static int windowFixedWidthMajor = 0x7f01007d;
        public static int windowFixedWidthMinor = 0x7f01007f;
        public static int windowMinWidthMajor = 0x7f010081;
        public static int windowMinWidthMinor = 0x7f010082;
        public static int windowNoTitle = 0x7f01007a;
        public static int zOrderOnTop = 0x7f010014;
    }

    public static final class array {
        public static int agerange_array = 0x7f0d0007;
        public static int dk_chat_message_attach_options = 0x7f0d0000;
        public static int dk_chat_message_attached_options = 0x7f0d0001;
        public static int dk_contact_invite_dialog_options = 0x7f0d0002;
        public static int dk_settings_set_avatar_dialog_list = 0x7f0d0003;
        public static int dk_settings_user_id_forward_dialog_options = 0x7f0d0004;
        public static int gender_array = 0x7f0d0008;
        public static int issuetype_array = 0x7f0d0005;
        public static int phoneNumberExt_array = 0x7f0d0006;
        public static int secretquestion_array = 0x7f0d0009;
    }
}
