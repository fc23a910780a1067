/*
 * Acts as the single entry point of the SDK core: it owns one instance of each service and
 * forwards each request method to the matching service, handing itself to most of those services
 * when it builds them. One of the two initalize overloads must run first; it validates and stores
 * host, port, API key and language, and only then sets isEnabled. Most request methods check
 * isEnabled and, when it is false, return a locally built result carrying
 * RespondCodes.ERROR_CLIENT_NOT_ENABLED instead of calling a service, while a group near the end
 * delegates without that check. The client also keeps the debug level for the logger and
 * reward-type lookup, and a per-client list of web service calls.
 */
package sdk.core;

import java.util.List;

import sdk.core.lang.LanguageService;
import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceCall;
import sdk.core.services.WebServiceCallManager;
import sdk.core.services.application.CheckVersionDetailsEntity;
import sdk.core.services.application.CheckVersionResultEntity;
import sdk.core.services.application.CheckVersionService;
import sdk.core.services.click.ClickRegisterDetailsEntity;
import sdk.core.services.click.ClickRegisterResultEntity;
import sdk.core.services.click.ClickTrackingService;
import sdk.core.services.click.SaveClickUrlDetailsEntity;
import sdk.core.services.click.SaveClickUrlResultEntity;
import sdk.core.services.invitation.GetNumberOfUserInvitationsDetailsEntity;
import sdk.core.services.invitation.GetNumberOfUserInvitationsResultEntity;
import sdk.core.services.invitation.GetReferralDataDetailsEntity;
import sdk.core.services.invitation.GetReferralDataResultEntity;
import sdk.core.services.invitation.GetUserFBInvitationCodeDetailsEntity;
import sdk.core.services.invitation.GetUserFBInvitationCodeResultEntity;
import sdk.core.services.invitation.InvitationDetailsEntity;
import sdk.core.services.invitation.InvitationResultEntity;
import sdk.core.services.invitation.InvitationService;
import sdk.core.services.invitation.ReferralType;
import sdk.core.services.report.ReportErrorDetailsEntity;
import sdk.core.services.report.ReportErrorResultEntity;
import sdk.core.services.report.ReportService;
import sdk.core.services.report.ReportUserErrorDetailsEntity;
import sdk.core.services.report.ReportUserErrorResultEntity;
import sdk.core.services.user.ChangeDeviceTrackingDetailsEntity;
import sdk.core.services.user.ChangeDeviceTrackingResultEntity;
import sdk.core.services.user.ChangePasswordDetailsEntity;
import sdk.core.services.user.ChangePasswordResultEntity;
import sdk.core.services.user.EnableChangeDeviceTrackingDetailsEntity;
import sdk.core.services.user.EnableChangeDeviceTrackingResultEntity;
import sdk.core.services.user.EnableMobileDetailsEntity;
import sdk.core.services.user.EnableMobileResultEntity;
import sdk.core.services.user.GetClickHistoryDetailsEntity;
import sdk.core.services.user.GetClickHistoryResultEntity;
import sdk.core.services.user.IsUserRegisteredWithDeviceDetailsEntity;
import sdk.core.services.user.IsUserRegisteredWithDeviceResultEntity;
import sdk.core.services.user.LoginResultEntity;
import sdk.core.services.user.RegisterResultEntity;
import sdk.core.services.user.RestorePasswordResultEntity;
import sdk.core.services.user.UpdateUserResultEntity;
import sdk.core.services.user.UserDetailsEntity;
import sdk.core.services.user.UserService;
import sdk.core.services.video.GetVideoRewardValueAndCurrencyDetailsEntity;
import sdk.core.services.video.GetVideoRewardValueAndCurrencyResultEntity;
import sdk.core.services.video.RegisterVideoAdClickDetailsEntity;
import sdk.core.services.video.RegisterVideoAdClickResultEntity;
import sdk.core.services.video.VideoService;
import sdk.core.services.wall.CompositeWallDetailsEntity;
import sdk.core.services.wall.CompositeWallResultEntity;
import sdk.core.services.wall.PaidWallService;
import sdk.core.services.wall.RewardTypes;
import sdk.core.services.wall.TargetWallDetailsEntity;
import sdk.core.services.wall.TargetWallResultEntity;
import sdk.core.services.wallet.ApplicationRewardDetailsEntity;
import sdk.core.services.wallet.ApplicationRewardResultEntity;
import sdk.core.services.wallet.UsePayoutOfferFromWalletDetailsEntity;
import sdk.core.services.wallet.UsePayoutOfferFromWalletResultEntity;
import sdk.core.services.wallet.WalletCarrierConversionDetailsEntity;
import sdk.core.services.wallet.WalletCarrierConversionResultEntity;
import sdk.core.services.wallet.WalletDataDetailsEntity;
import sdk.core.services.wallet.WalletDataResultEntity;
import sdk.core.services.wallet.WalletPayoutOfferHistoryDetailsEntity;
import sdk.core.services.wallet.WalletPayoutOfferHistoryResultEntity;
import sdk.core.services.wallet.WalletService;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;
import sdk.core.utils.LoggerHandler;

public class JSONClient implements Client {
	/**
	 * ip holds either an IP address or a domain name, depending on which initalize overload ran;
	 * all three strings stay null until one of them succeeds.
	 */
	private String ip, languageCode, apiKey;
	/**
	 * Zero until initialization; the domain overload fixes it to 80, while the IP overload accepts
	 * only 1024 to 65535.
	 */
	private int port;
	/**
	 * Gate for the guarded request methods; it is set only at the end of a fully validated
	 * initalize call and nothing in this class sets it back to false.
	 */
	private boolean isEnabled = false;
	private Logger logger;

	private UserService userService;
	private PaidWallService paidWallService;
	private LanguageService languageService;
	private ClickTrackingService clickTrackingService;
	private ReportService reportService;
	private CheckVersionService checkVersionService;
	private InvitationService invitationService;
	private WalletService walletService;
	private VideoService videoService;
	private WebServiceCallManager webServiceCallManager;

	/**
	 * Null until setDebugLevel is called, and getRewardType passes it on as it stands.
	 */
	private DebugLevel debugLevel;

	/**
	 * Builds every collaborator eagerly, so the services exist before initialization; they receive
	 * this rather than the settings themselves. LanguageService and WebServiceCallManager are
	 * built without a reference to the client.
	 */
	public JSONClient() {
		logger = LoggerHandler.getInstance();
		userService = new UserService(this);
		paidWallService = new PaidWallService(this);
		languageService = new LanguageService();
		clickTrackingService = new ClickTrackingService(this);
		reportService = new ReportService(this);
		checkVersionService = new CheckVersionService(this);
		invitationService = new InvitationService(this);
		walletService = new WalletService(this);
		videoService = new VideoService(this);
		webServiceCallManager = new WebServiceCallManager();
	}

	@Override
	public void initalize(String ip, int port, String apiKey, String languageCode) {
		if (ip == null || ip.length() == 0) {
			throw new IllegalArgumentException("Invalid IP");
		}

		if (port > 65535 || port < 1024) {
			throw new IllegalArgumentException("Invalid Port");
		}

		if (apiKey == null || apiKey.length() == 0) {
			throw new IllegalArgumentException("Invalid API Key");
		}

		// The comparison is case-sensitive, so "en" is rejected. A null languageCode is
		// dereferenced by equals and throws NullPointerException instead of the
		// IllegalArgumentException used for the other inputs.
		if (!languageCode.equals("PL") && !languageCode.equals("EN")) {
			throw new IllegalArgumentException("Invalid language");
		}

		this.ip = ip;
		this.port = port;
		this.apiKey = apiKey;
		this.languageCode = languageCode;
		// From here on the guarded request methods stop returning ERROR_CLIENT_NOT_ENABLED;
		// calling initalize again with valid input simply overwrites the stored settings.
		isEnabled = true;
	}

	@Override
	public void initalize(String domain, String apiKey, String languageCode) {

		if (domain == null || domain.length() == 0) {
			throw new IllegalArgumentException("Invalid Domain");
		}

		if (apiKey == null || apiKey.length() == 0) {
			throw new IllegalArgumentException("Invalid API Key");
		}

		// Same case-sensitive "PL"/"EN" rule as the other overload, with the same
		// NullPointerException for a null code.
		if (!languageCode.equals("PL") && !languageCode.equals("EN")) {
			throw new IllegalArgumentException("Invalid language");
		}

		this.ip = domain;
		this.port = 80;
		this.apiKey = apiKey;
		this.languageCode = languageCode;
		isEnabled = true;
	}

	@Override
	public String getLanguageCode() {
		return languageCode;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getApiKey() {
		return apiKey;
	}

	@Override
	public RegisterResultEntity registerUser(UserDetailsEntity userDetails) {
		if (!isEnabled) {
			RegisterResultEntity registerResult = new RegisterResultEntity();
			registerResult.setStatus("ERROR");
			registerResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return registerResult;
		} else {

			return userService.registerUser(userDetails);
		}
	}

	@Override
	public LoginResultEntity loginUser(UserDetailsEntity userDetails) {
		if (!isEnabled) {
			LoginResultEntity loginResult = new LoginResultEntity();
			loginResult.setStatus("ERROR");
			loginResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return loginResult;
		} else {

			return userService.loginUser(userDetails);
		}
	}

	@Override
	public TargetWallResultEntity getTargetWallIds(TargetWallDetailsEntity targetWallDetail) {
		if (!isEnabled) {
			TargetWallResultEntity targetWallResult = new TargetWallResultEntity();
			targetWallResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			targetWallResult.setStatus("SUCCESS");
			return targetWallResult;
		} else {

			return paidWallService.getTargetWallIds(targetWallDetail);
		}
	}

	@Override
	public CompositeWallResultEntity getCompositeOfferWall(CompositeWallDetailsEntity compositeWallDetail) {
		if (!isEnabled) {
			CompositeWallResultEntity compositeWallResult = new CompositeWallResultEntity();
			compositeWallResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			compositeWallResult.setStatus("SUCCESS");
			return compositeWallResult;
		} else {

			return paidWallService.getCompositeOfferWall(compositeWallDetail);
		}
	}

	@Override
	public ClickRegisterResultEntity registerClick(ClickRegisterDetailsEntity clickRegisterDetails) {
		if (!isEnabled) {
			ClickRegisterResultEntity clickRegister = new ClickRegisterResultEntity();
			clickRegister.setStatus("ERROR");
			clickRegister.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return clickRegister;
		} else {

			return clickTrackingService.registerClickTracking(clickRegisterDetails);
		}
	}

	@Override
	public String handleRespondCode(RespondCodes code) {
		return languageService.getCode(languageCode, code);
	}

	@Override
	public RestorePasswordResultEntity restoreUserPassword(UserDetailsEntity userDetails) {
		if (!isEnabled) {
			RestorePasswordResultEntity restorePasswordResult = new RestorePasswordResultEntity();
			restorePasswordResult.setStatus("ERROR");
			restorePasswordResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return restorePasswordResult;
		} else {

			return userService.restoreUserPassword(userDetails);
		}
	}

	@Override
	public UpdateUserResultEntity updateUser(UserDetailsEntity userDetails) {
		if (!isEnabled) {
			UpdateUserResultEntity updateUserResult = new UpdateUserResultEntity();
			updateUserResult.setStatus("ERROR");
			updateUserResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return updateUserResult;
		} else {

			return userService.updateUser(userDetails);
		}
	}

	@Override
	public ReportErrorResultEntity reportError(ReportErrorDetailsEntity reportErrorDetails) {
		if (!isEnabled) {
			ReportErrorResultEntity reportErrorResult = new ReportErrorResultEntity();
			reportErrorResult.setStatus("ERROR");
			reportErrorResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return reportErrorResult;
		} else {

			return reportService.reportError(reportErrorDetails);
		}
	}

	@Override
	public ReportUserErrorResultEntity reportUserError(ReportUserErrorDetailsEntity reportUserErrorDetails) {
		if (!isEnabled) {
			ReportUserErrorResultEntity reportUserErrorResult = new ReportUserErrorResultEntity();
			reportUserErrorResult.setStatus("ERROR");
			reportUserErrorResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return reportUserErrorResult;
		} else {

			return reportService.reportUserError(reportUserErrorDetails);
		}
	}

	@Override
	public ChangePasswordResultEntity changePassword(ChangePasswordDetailsEntity passwordChangeDetails) {
		if (!isEnabled) {
			ChangePasswordResultEntity changePasswordResult = new ChangePasswordResultEntity();
			changePasswordResult.setStatus("ERROR");
			changePasswordResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return changePasswordResult;
		} else {

			return userService.changePassword(passwordChangeDetails);
		}
	}

	@Override
	public CheckVersionResultEntity checkVersion(CheckVersionDetailsEntity checkVersionDetails) {
		if (!isEnabled) {
			CheckVersionResultEntity checkVersionResult = new CheckVersionResultEntity();
			checkVersionResult.setStatus("ERROR");
			checkVersionResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return checkVersionResult;
		} else {

			return checkVersionService.CheckVersion(checkVersionDetails);
		}
	}

	@Override
	public InvitationResultEntity invite(InvitationDetailsEntity invitationDetails) {
		if (!isEnabled) {
			InvitationResultEntity invitationResult = new InvitationResultEntity();
			invitationResult.setStatus("ERROR");
			invitationResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return invitationResult;
		} else {

			return invitationService.invite(invitationDetails);
		}
	}

	@Override
	public GetClickHistoryResultEntity getClickHistory(GetClickHistoryDetailsEntity userDetails) {
		if (!isEnabled) {
			GetClickHistoryResultEntity clickHistory = new GetClickHistoryResultEntity();
			clickHistory.setStatus("ERROR");
			clickHistory.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return clickHistory;
		} else {

			return userService.getClickHistory(userDetails);
		}
	}

	@Override
	public WalletDataResultEntity getWalletData(WalletDataDetailsEntity walletDetails) {
		if (!isEnabled) {
			WalletDataResultEntity walletDataResult = new WalletDataResultEntity();
			walletDataResult.setStatus("ERROR");
			walletDataResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return walletDataResult;
		} else {

			return walletService.getWalletData(walletDetails);
		}
	}

	@Override
	public WalletCarrierConversionResultEntity getWalletCarrierConversion(WalletCarrierConversionDetailsEntity walletDetails) {
		if (!isEnabled) {
			WalletCarrierConversionResultEntity walletCarrierConversionResult = new WalletCarrierConversionResultEntity();
			walletCarrierConversionResult.setStatus("ERROR");
			walletCarrierConversionResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return walletCarrierConversionResult;
		} else {

			return walletService.getWalletPayoutCarriersConversionCheck(walletDetails);
		}
	}

	@Override
	public UsePayoutOfferFromWalletResultEntity usePayoutOfferWallet(UsePayoutOfferFromWalletDetailsEntity walletDetails) {
		if (!isEnabled) {
			UsePayoutOfferFromWalletResultEntity usePayoutOfferFromWalletResult = new UsePayoutOfferFromWalletResultEntity();
			usePayoutOfferFromWalletResult.setStatus("ERROR");
			usePayoutOfferFromWalletResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return usePayoutOfferFromWalletResult;
		} else {

			return walletService.usePayoutOfferWallet(walletDetails);
		}
	}

	@Override
	public WalletPayoutOfferHistoryResultEntity getWalletPayoutOfferHistory(WalletPayoutOfferHistoryDetailsEntity walletDetails) {
		if (!isEnabled) {
			WalletPayoutOfferHistoryResultEntity walletPayoutOfferHistoryResult = new WalletPayoutOfferHistoryResultEntity();
			walletPayoutOfferHistoryResult.setStatus("ERROR");
			walletPayoutOfferHistoryResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return walletPayoutOfferHistoryResult;
		} else {

			return walletService.getWalletPayoutOfferHistory(walletDetails);
		}
	}

	@Override
	public RegisterVideoAdClickResultEntity registerVideoAdClick(RegisterVideoAdClickDetailsEntity videoAdClickDetails) {
		if (!isEnabled) {
			RegisterVideoAdClickResultEntity registerVideoAdClickResult = new RegisterVideoAdClickResultEntity();
			registerVideoAdClickResult.setStatus("ERROR");
			registerVideoAdClickResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return registerVideoAdClickResult;
		} else {

			return videoService.registerVideoAdClick(videoAdClickDetails);
		}
	}

	@Override
	public SaveClickUrlResultEntity saveClickUrl(SaveClickUrlDetailsEntity clickUrlDetails) {
		if (!isEnabled) {
			SaveClickUrlResultEntity saveClickUrlResult = new SaveClickUrlResultEntity();
			saveClickUrlResult.setStatus("ERROR");
			saveClickUrlResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return saveClickUrlResult;
		} else {

			return clickTrackingService.saveClickUrl(clickUrlDetails);
		}
	}

	@Override
	public GetVideoRewardValueAndCurrencyResultEntity getVideoRewardValueAndCurrency(GetVideoRewardValueAndCurrencyDetailsEntity videoDetails) {
		if (!isEnabled) {
			GetVideoRewardValueAndCurrencyResultEntity getVideoRewardResult = new GetVideoRewardValueAndCurrencyResultEntity();
			getVideoRewardResult.setStatus("ERROR");
			getVideoRewardResult.setCode(RespondCodes.ERROR_CLIENT_NOT_ENABLED);
			return getVideoRewardResult;
		} else {

			return videoService.getVideoRewardValueAndCurrency(videoDetails);
		}
	}

	@Override
	public EnableMobileResultEntity enableMobile(EnableMobileDetailsEntity mobileDetails) {
		return userService.enableMobile(mobileDetails);
	}

	@Override
	public ApplicationRewardResultEntity getApplicationRewards(ApplicationRewardDetailsEntity applicationDetails) {
		return walletService.getApplicationRewards(applicationDetails);
	}

	@Override
	public LoginResultEntity loginUserWithDeviceInfo(UserDetailsEntity userDetails) {
		return userService.loginUserWtihDeviceInfo(userDetails);
	}

	@Override
	public void setDebugLevel(DebugLevel level) {
		debugLevel = level;
		logger.setDebugLevel(level);
	}

	@Override
	public IsUserRegisteredWithDeviceResultEntity isUserRegisteredWithDevice(IsUserRegisteredWithDeviceDetailsEntity deviceDetails) {
		return userService.isUserRegisteredWithDevice(deviceDetails);
	}

	@Override
	public ChangeDeviceTrackingResultEntity changeDeviceTracking(ChangeDeviceTrackingDetailsEntity changeDeviceTrackingDetails) {
		return userService.changeDeviceTracking(changeDeviceTrackingDetails);
	}

	@Override
	public EnableChangeDeviceTrackingResultEntity enableChangeDeviceTracking(EnableChangeDeviceTrackingDetailsEntity enableChangeDetails) {
		return userService.enableChangeDeviceTracking(enableChangeDetails);
	}

	@Override
	public GetNumberOfUserInvitationsResultEntity getNumberOfUserInvitations(GetNumberOfUserInvitationsDetailsEntity getNumberOfUserInvitationsDetails) {
		return invitationService.getNumberOfUserInvitations(getNumberOfUserInvitationsDetails);
	}

	@Override
	public GetUserFBInvitationCodeResultEntity GetUserFBInvitationCode(GetUserFBInvitationCodeDetailsEntity getUserFBInvitationCodeDetails) {
		return invitationService.GetUserFBInvitationCode(getUserFBInvitationCodeDetails);
	}

	@Override
	public GetReferralDataResultEntity GetReferralData(GetReferralDataDetailsEntity getReferralDataDetails) {
		return invitationService.GetReferralData(getReferralDataDetails);
	}

	
	@Override
	public String getRewardType(String phoneNumberExtension) {
		return RewardTypes.getRewardType(phoneNumberExtension, debugLevel);
	}

	@Override
	public DebugLevel getDebugLevel() {
		return debugLevel;
	}

	@Override
	public String getReferralLink(ReferralType type, GetUserFBInvitationCodeDetailsEntity link) {
		return invitationService.getReferralLink(type, link);
	}

	@Override
	public List<WebServiceCall> getWebServiceCalls() {
		return webServiceCallManager.getCallsList();
	}

	@Override
	public void addWebServiceCall(String callAddress, String result) {
		webServiceCallManager.add(callAddress, result);
	}

	@Override
	public GetReferralDataResultEntity getInvitationData(String id) {
		return invitationService.getInvitationData(id);
	}

}
