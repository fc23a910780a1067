package com.client.sdk.android.core.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.message.ChatMessage;
import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.core.message.GroupMessage;
import com.client.sdk.android.core.message.GroupMessageCursorIterator;
import com.client.sdk.android.internal.AssetControllerInternal;
import com.client.sdk.android.internal.AssetControllerInternal.Status;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.AssetDao;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.download.DownloadManager;
import com.client.sdk.android.internal.download.DownloadManager.Query;
import com.client.sdk.android.internal.download.DownloadManager.Request;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.ServiceController.BaseDonkyServiceListener;
import com.client.sdk.android.internal.service.internal.asset.UploadRequest.AssetType;
import com.client.sdk.android.internal.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for working with assets.
 */
public class AssetController {

	public static final String MIME_TYPE_MESSAGE_ASSET_JPEG = "image/jpeg";
	public static final String MIME_TYPE_MESSAGE_ASSET = MIME_TYPE_MESSAGE_ASSET_JPEG;
	public static final String MIME_TYPE_MESSAGE_ASSET_PNG = "image/png";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL = "application/vnd.ms-excel";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_ADDIN_MACROENABLED_12 = "application/vnd.ms-excel.addin.macroEnabled.12";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_SHEET_BINARY_MACROENABLED_12 = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_SHEET_MACROENABLED_12 = "application/vnd.ms-excel.sheet.macroEnabled.12";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_TEMPLATE_MACROENABLED_12 = "application/vnd.ms-excel.template.macroEnabled.12";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_SPREADSHEETML_SHEET = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_SPREADSHEETML_TEMPLATE = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
	public static final String MIME_TYPE_MESSAGE_ASSET_MSWORD = "application/msword";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORDPROCESSINGML_TEMPLATE =  "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORD = "application/vnd.openxmlformats-officedocument.word";
	public static final String MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORDPROCESSINGML_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String MIME_TYPE_MESSAGE_ASSET_PDF = "application/pdf";
	
	/**
	 * isMIMEDescribingAnApplication matches only these exact strings, so any parameters or a
	 * change in case fail to match.
	 */
	public static final String[] APPLICATION_MIME_TYPES = {
		MIME_TYPE_MESSAGE_ASSET_PDF, 
		MIME_TYPE_MESSAGE_ASSET_MSWORD, 
		MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORDPROCESSINGML_DOCUMENT, 
		MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORDPROCESSINGML_TEMPLATE, 
		MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_WORD,
		MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL, 
		MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_SPREADSHEETML_SHEET,
		MIME_TYPE_MESSAGE_ASSET_VND_OPENXMLFORMATS_OFFICEDOCUMENT_SPREADSHEETML_TEMPLATE,
		MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_SHEET_MACROENABLED_12,
		MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_TEMPLATE_MACROENABLED_12,
		MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_ADDIN_MACROENABLED_12,
		MIME_TYPE_MESSAGE_ASSET_VND_MS_EXCEL_SHEET_BINARY_MACROENABLED_12
	};
	
	/**
	 * updateDownloadedAssetsForChatMessages skips assets of these types when checking downloaded
	 * files.
	 */
	public static final String[] IMAGE_MIME_TYPES = {
		MIME_TYPE_MESSAGE_ASSET_JPEG, 
		MIME_TYPE_MESSAGE_ASSET_PNG, 
	};
	
	/**
	 * Video mime types
	 */
	public static final String VIDEO_X_FLV = "video/x-flv";
	public static final String VIDEO_MP4 = "video/mp4";
	public static final String VIDEO_MPEG = "video/mpeg";
	public static final String VIDEO_3GPP = "video/3gpp";
	public static final String VIDEO_QUICKTIME = "video/quicktime";
	public static final String VIDEO_X_MSVIDEO = "video/x-msvideo";
	public static final String VIDEO_X_MS_WMV = "video/x-ms-wmv";
	
	public static final String[] VIDEO_MIME_TYPES = {VIDEO_X_FLV, VIDEO_MP4, VIDEO_MPEG, VIDEO_3GPP, VIDEO_QUICKTIME, VIDEO_X_MSVIDEO, VIDEO_X_MS_WMV};
	
	/**
	 * Audio mime types
	 */
	public static final String AUDIO_BASIC = "audio/basic"; 
	/**
	 * This value keeps its spelling as shown and is listed in AUDIO_MIME_TYPES; a correctly
	 * spelled audio type will not match it.
	 */
	public static final String AUIDO_L24 = "auido/L24"; 
	public static final String AUDIO_MID = "audio/mid"; 
	public static final String AUDIO_MPEG = "audio/mpeg"; 
	public static final String AUDIO_MP4 = "audio/mp4"; 
	public static final String AUDIO_MP3 = "audio/mp3"; 
	public static final String AUDIO_X_AIFF = "audio/x-aiff"; 
	public static final String AUDIO_X_MPEGURL = "audio/x-mpegurl"; 
	public static final String AUDIO_VND_RN_REALAUDIO = "audio/vnd.rn-realaudio"; 
	public static final String AUDIO_OGG = "audio/ogg"; 
	public static final String AUDIO_VORBIS = "audio/vorbis"; 
	public static final String AUDIO_VND_WAV = "audio/vnd.wav"; 
	public static final String AUDIO_WAV = "audio/wav"; 
	
	public static final String[] AUDIO_MIME_TYPES = {
		AUDIO_BASIC, 
		AUIDO_L24, 
		AUDIO_MID, 
		AUDIO_MPEG, 
		AUDIO_MP4, 
		AUDIO_MP3,
		AUDIO_X_AIFF,
		AUDIO_X_MPEGURL,
		AUDIO_VND_RN_REALAUDIO,
		AUDIO_OGG,
		AUDIO_VORBIS,
		AUDIO_VND_WAV,
		AUDIO_WAV
	};
		
	// Uploaded account avatars are resized to this size
	private static final int MAX_AVATAR_WIDTH = 96;
	private static final int MAX_AVATAR_HEIGHT = 96;
	
	private final Logger log = LoggerFactory.getLogger(AssetController.class);

	private AssetControllerInternal assetControllerInternal;
	private ConfigurationControllerInternal configurationController;
	private ServiceController serviceController;
	private AssetDao assetDao;
	private ContactDao contactDao;
	private Context context;
	private DisplayImageOptions assetImageOptions;

	/**
	 * This is built when the class loads and is replaced by the per-application subfolder when the
	 * constructor runs.
	 */
	public static String downloadAbsoluteFilePath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS;
	
	public static String downloadFilePath = null;
	
	Map<String, WeakReference<AttachmentStatusListener>> attachmentStatusListenersMap;
	
	public AssetController(Context context,
			AssetControllerInternal assetControllerInternal,
			ConfigurationControllerInternal configurationController,
			ServiceController serviceController,
			DatabaseController databaseController) {
		this.assetControllerInternal = assetControllerInternal;
		this.configurationController = configurationController;
		this.serviceController = serviceController;
		this.assetDao = databaseController.getAssetDao();
		this.contactDao = databaseController.getContactDao();
		this.context = context;
		
		attachmentStatusListenersMap = new HashMap<String, WeakReference<AttachmentStatusListener>>();

		// Initialise the image loader library
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.build();
		// ImageLoader is a process-wide singleton, so creating a second controller initialises it
		// again with this context.
		ImageLoader.getInstance().init(config);
		
		assetImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		
		//create the downloads directory for the current application
		String fileName = getApplicationName(context);
		String subDirectory = downloadAbsoluteFilePath+"/"+fileName+"/";
		// The subfolder is created and used only when the application label resolves; otherwise
		// files go straight into Downloads.
		if(fileName != null)
		{			
			File direct = new File(subDirectory);
			direct.mkdirs();

			// The static paths are changed on each construction, so a second instance would add
			// the application name a second time.
			downloadAbsoluteFilePath = subDirectory;
			downloadFilePath = fileName + "/";
		}	
	}

	private static String getApplicationName(Context context) {
	    // labelRes is 0 when the label is set as a literal string rather than a resource, and
	    // no name is returned then.
	    int stringId = context.getApplicationInfo().labelRes;
	    return stringId == 0 ? null : context.getString(stringId);
	}

	/**
	 * Returns the path of the download folder used for this application's assets.
	 * 
	 * @return the download folder path
	 */
	public static String getAbsoluteDownloadFolderPath() {
		return downloadAbsoluteFilePath;
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 */
	public void loadAsset(String assetId, ImageView imageView) {
		loadAsset(assetId, imageView, null, (Integer)null, (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads the avatar with the given ID and displays it in the given ImageView when ready.
	 * 
	 * @param contactId The ID of the contact the avatar belongs to (its avatar ID is cleared if the file is not found) or null.
	 * @param avatarId The ID of the avatar to load.
	 * @param imageView The image view to display the image in.
	 */
	public void loadAsset(String contactId, String avatarId, ImageView imageView) {
		loadAsset(contactId, avatarId, imageView, null, (Integer)null, (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 */
	public void loadAsset(String assetId, ImageView imageView, int defaultImageResourceId) {
		loadAsset(assetId, imageView, null, Integer.valueOf(defaultImageResourceId), (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads the avatar with the given ID and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * 
	 * @param contactId The ID of the contact the avatar belongs to (its avatar ID is cleared if the file is not found) or null.
	 * @param avatarId The ID of the avatar to load.
	 * @param imageView The image view to display the image in.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 */
	public void loadAsset(String contactId, String avatarId, ImageView imageView, int defaultImageResourceId) {
		loadAsset(contactId, avatarId, imageView, (Integer)null, Integer.valueOf(defaultImageResourceId), (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * While the asset is being downloaded the given progress image will be shown.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 * @param progressImageResourceId The ID of the image to display whilst downloading, or null to just show a blank image.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 */
	public void loadAsset(String assetId, ImageView imageView, Integer progressImageResourceId, Integer defaultImageResourceId) {
		loadAsset(assetId, imageView, progressImageResourceId, defaultImageResourceId, (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * While the asset is being downloaded the given progress image will be shown.
	 * 
	 * @param contactId The ID of the contact whom the avatar is loaded for or null.
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 * @param progressImageResourceId The ID of the image to display whilst downloading, or null to just show a blank image.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 */
	public void loadAsset(String contactId, String assetId, ImageView imageView, Integer progressImageResourceId, Integer defaultImageResourceId) {
		loadAsset(contactId, assetId, imageView, progressImageResourceId, defaultImageResourceId, (DonkyImageLoadingListener)null);
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * While the asset is being downloaded the given progress image will be shown.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 * @param progressImageResourceId The ID of the image to display whilst downloading, or null to just show a blank image.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 * @param loadingCompleteListener Callback listener to be notifed when the asset is loaded, or null if not required.
	 */
	public void loadAsset(String assetId, ImageView imageView, Integer progressImageResourceId, Integer defaultImageResourceId, DonkyImageLoadingListener loadingCompleteListener) {
		loadAsset((String)null, assetId, imageView, progressImageResourceId, defaultImageResourceId, loadingCompleteListener);
	}
	
	/**
	 * Asynchronously loads an asset and displays it in the given ImageView when ready.
	 * If the asset cannot be downloaded (e.g. invalid asset ID) then the given default image will be displayed.
	 * While the asset is being downloaded the given progress image will be shown.
	 * 
	 * @param contactId The ID of the contact whom the avatar is loaded for or null.
	 * @param assetId The ID of the asset to load.
	 * @param imageView The image view to display the image in.
	 * @param progressImageResourceId The ID of the image to display whilst downloading, or null to just show a blank image.
	 * @param defaultImageResourceId The ID of the resource to use as a default if the image does not exist.
	 * @param loadingCompleteListener Callback listener to be notifed when the asset is loaded, or null if not required.
	 */
	public void loadAsset(String contactId, String assetId, ImageView imageView, Integer progressImageResourceId, Integer defaultImageResourceId, DonkyImageLoadingListener loadingCompleteListener) {
		// Any error is reported to the error listeners instead of being thrown to the caller; an
		// empty asset ID loads nothing and calls no listener.
		try {
			// Start the download process asynchronously (the callback will be called on the UI thread)
			if (!TextUtils.isEmpty(assetId)) {
				if (log.isDebugEnabled()) log.debug("Loading asset to ImageView: " + assetId);
				String assetUri = assetControllerInternal.getAssetUrl(assetId);

				// Options are copied from the shared defaults so per-call placeholders never
				// change assetImageOptions.
				Builder optionsBuilder = new DisplayImageOptions.Builder().cloneFrom(assetImageOptions);

				if (progressImageResourceId != null) {
					optionsBuilder.showImageOnLoading(progressImageResourceId);
				}

				if (defaultImageResourceId != null) {
					// The default image is used both when the URL is empty and when loading fails.
					optionsBuilder.showImageForEmptyUri(defaultImageResourceId)
						.showImageOnFail(defaultImageResourceId);
				}

				DisplayImageOptions options = optionsBuilder.build();

				ImageLoader.getInstance().displayImage(assetUri, imageView, options, new DonkySimpleImageLoadingListener(loadingCompleteListener, contactId));
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	/**
	 * Asynchronously loads an asset and calls the given callback when it is fully loaded.
	 * 
	 * This method works better than using a callback attached to an image view because
	 * it is a simple one shot operation that won't result in it being called many
	 * times due to the view containing the image being re-used.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param loadingCompleteListener The callback to call when the asset is fully loaded or null.
	 */
	public void loadAsset(String assetId, DonkyImageLoadingListener loadingCompleteListener) {
		loadAsset((String)null, assetId, loadingCompleteListener);
	}
	
	/**
	 * Asynchronously loads an asset and calls the given callback when it is fully loaded.
	 * 
	 * This method works better than using a callback attached to an image view because
	 * it is a simple one shot operation that won't result in it being called many
	 * times due to the view containing the image being re-used.
	 * 
	 * @param contactId The ID of the contact whom the avatar is loaded for or null.
	 * @param assetId The ID of the asset to load.
	 * @param loadingCompleteListener The callback to call when the asset is fully loaded or null.
	 */
	public void loadAsset(String contactId, String assetId, DonkyImageLoadingListener loadingCompleteListener) {
		try {
			if (!TextUtils.isEmpty(assetId)) {
				if (log.isDebugEnabled()) log.debug("Loading asset: " + assetId);
				String assetUri = assetControllerInternal.getAssetUrl(assetId);

				ImageLoader.getInstance().loadImage(assetUri, new DonkySimpleImageLoadingListener(loadingCompleteListener, contactId));
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	/**
	 * Asynchronously loads an asset and calls the given callback when it is fully loaded.
	 * 
	 * This method works better than using a callback attached to an image view because
	 * it is a simple one shot operation that won't result in it being called many
	 * times due to the view containing the image being re-used.
	 * 
	 * @param assetId The ID of the asset to load.
	 * @param loadingCompleteListener The callback to call when the asset is fully loaded.
	 * @param maxWidth The maximum width of the image, which will be used for caching.
	 * @param maxHeight The maximum height of the image, which will be used for caching.
	 */
	public void loadAsset(String assetId, DonkyImageLoadingListener loadingCompleteListener, int maxWidth, int maxHeight) {
		loadAsset((String)null, assetId, loadingCompleteListener, maxWidth, maxHeight);
	}
	
	/**
	 * Asynchronously loads an asset and calls the given callback when it is fully loaded.
	 * 
	 * This method works better than using a callback attached to an image view because
	 * it is a simple one shot operation that won't result in it being called many
	 * times due to the view containing the image being re-used.
	 * 
	 * @param contactId The ID of the contact whom the avatar is loaded for or null.
	 * @param assetId The ID of the asset to load.
	 * @param loadingCompleteListener The callback to call when the asset is fully loaded.
	 * @param maxWidth The maximum width of the image, which will be used for caching.
	 * @param maxHeight The maximum height of the image, which will be used for caching.
	 */
	public void loadAsset(String contactId, String assetId, DonkyImageLoadingListener loadingCompleteListener, int maxWidth, int maxHeight) {
		try {
			if (!TextUtils.isEmpty(assetId)) {
				if (log.isDebugEnabled()) log.debug("Loading asset: " + assetId);
				String assetUri = assetControllerInternal.getAssetUrl(assetId);
				ImageSize imageSize = new ImageSize(maxWidth, maxHeight);

				ImageLoader.getInstance().loadImage(assetUri, imageSize, new DonkySimpleImageLoadingListener(loadingCompleteListener, contactId));
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
   /**
     * Removes from the cache all assets found in the chat messages contained in the provided chat message cursor iterator.
     * 
     * Remember to close the iterator after use.
     * 
     * @param chatMessageCursorIterator The cursor iterator over the chat messages.
     */
	public void clearCacheForChatMessages(ChatMessageCursorIterator chatMessageCursorIterator) {
		try {
			if (chatMessageCursorIterator != null && chatMessageCursorIterator.isOpen()) {
				boolean moreChatMessages = true;
				int chatMessageIndex = 0;
				// Loop through all chat messages
				while (moreChatMessages) {
					ChatMessage chatMessage = chatMessageCursorIterator.getForIndex(chatMessageIndex);
					if (chatMessage != null) {
						List<Asset> assets = chatMessage.getAssets();
						for (Asset asset : assets) {
							deleteAssetFromCache(asset.getExternalAssetId());
						}
						chatMessageIndex++;
					} else {
						moreChatMessages = false;
					}
				}
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}

	/**
     * Check the assets found in the chat messages contained in the provided chat message cursor iterator.
     * If their file is found in the download folder then mark them as downloaded, otherwise update their status to not downloaded.
     * 
     * Remember to close the iterator after use.
     * 
     * @param chatMessageCursorIterator The cursor iterator over the chat messages.
     */
	public void updateDownloadedAssetsForChatMessages(ChatMessageCursorIterator chatMessageCursorIterator) {
		try {
			if (chatMessageCursorIterator != null && chatMessageCursorIterator.isOpen()) {
				File downloadDirectory = new File(downloadAbsoluteFilePath);
				
				if (downloadDirectory.exists() && downloadDirectory.isDirectory()) {
					File files[] = downloadDirectory.listFiles();
				
					boolean moreChatMessages = true;
					int chatMessageIndex = 0;
					// Loop through all chat messages
					while (moreChatMessages) {
						ChatMessage chatMessage = chatMessageCursorIterator.getForIndex(chatMessageIndex);
						if (chatMessage != null) {
							List<Asset> assets = chatMessage.getAssets();
							for (Asset asset : assets) {
								//skip assets that are still uploading
								if(asset.isUploading())
									continue;
								//ignore images
								if(isMIMEDescribingAnImage(asset.getMimeType()))
									continue;
								boolean filesFound = false;
								// listFiles returns null when the folder cannot be listed; the
								// outer catch then reports the error and stops the scan.
								for (File f : files) {
									String fileName = f.getName();
									// Files are matched by exact name against the asset name, so a
									// renamed or duplicated file is not recognised.
									if(fileName != null && fileName.equals(asset.getName()))
									{
										//the file was found, update the asset status to downloaded
										try {
											// The asset is reloaded by external ID and message ID
											// so the stored row, not the message's copy, is
											// updated.
											com.client.sdk.android.internal.database.Asset assetDB =  assetDao.queryForMessageAsset(asset.getExternalAssetId(), chatMessage.getMessageId());
											if(assetDB != null) {
												assetDB.setDownloadedFileLocalURI(f.toURI().toString());
												assetDB.setStatus(AssetControllerInternal.Status.COMPLETED);
												assetDao.createOrUpdate(assetDB);
											}
										} catch (SQLException e1) {
											e1.printStackTrace();
										}									
										
										filesFound = true;
										break;
									}
								}
								
								// Leave status as is, if the asset is downloading
								if (!filesFound && (asset.getDownloadedFileLocalURI() != null || (!Status.NOT_DOWNLOADED.equals(asset.getStatus()) && !Status.DOWNLOADING.equals(asset.getStatus())))) {
									//update the asset with empty download path and not downloaded status
									try {
										com.client.sdk.android.internal.database.Asset assetDB =  assetDao.queryForMessageAsset(asset.getExternalAssetId(), chatMessage.getMessageId());
										if(assetDB != null) {
											assetDB.setDownloadedFileLocalURI(null);
											assetDB.setStatus(AssetControllerInternal.Status.NOT_DOWNLOADED);
											assetDao.createOrUpdate(assetDB);
										}
							     	} catch (SQLException e1) {
							     		e1.printStackTrace();
							     	}									
								}					
							}
							chatMessageIndex++;
						} else {
							moreChatMessages = false;
						}
					}
				}
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
   /**
     * Removes from the cache all assets found in the group messages contained in the provided group message cursor iterator.
     * 
     * Remember to close the iterator after use.
     * 
     * @param groupMessageCursorIterator The cursor iterator over the group messages.
     */
	public void clearCacheForGroupChatMessages(GroupMessageCursorIterator groupMessageCursorIterator) {
		try {
			if (groupMessageCursorIterator != null && groupMessageCursorIterator.isOpen()) {
				boolean more = true;
				int index = 0;

				// Loop through all group messages
				while (more) {
					GroupMessage groupMessage = groupMessageCursorIterator.getForIndex(index);
					if (groupMessage != null) {
						List<Asset> assets = groupMessage.getAssets();

						for (Asset asset : assets) {
							// Group message assets are removed by internal ID, while chat message
							// assets are removed by external ID.
							deleteAssetFromCache(asset.getInternalAssetId());
						}
						index++;
					} else {
						more = false;
					}
				}
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	/**
	 * Deletes the asset with the given ID from the cache.
	 * This is to be used in conjunction with loadAsset.
	 * @param assetExternalId The ID of the asset to remove from the cache.
	 */
	public void deleteAssetFromCache(String assetExternalId) {
		// Remove the asset from the image loader cache
		String assetUri = assetControllerInternal.getAssetUrl(assetExternalId);
		
		// Only the disc cache entry is removed; a copy already held in the memory cache can still
		// be shown.
		DiscCacheUtil.removeFromCache(assetUri, ImageLoader.getInstance().getDiscCache());
	}
	
	/**
	 * Provides a reference to the cache file of the asset with the given ID.
	 * 
	 * Note: this will be updated by any calls to the asynchronous loadAsset(...) methods in
	 * this class. This is a convenient way of allowing you to subsequently store the returned
	 * files in your own cache if you so wish, provided you are loading the asset without a
	 * strongly typed callback.
	 *  
	 * @param assetExternalId The ID of the asset to lookup.
	 * @return A reference to the asset cache file, or null if the ID is empty or the lookup failed.
	 */
	public File getAssetCacheFile(String assetExternalId) {
		File result = null;
		try {
			if (!TextUtils.isEmpty(assetExternalId)) {
				String assetUri = assetControllerInternal.getAssetUrl(assetExternalId);
				File downloadedFile = ImageLoader.getInstance().getDiscCache().get(assetUri);
				result = downloadedFile;
				// The cache entry can be returned even when no file exists yet; it is only made
				// world readable once it has been written.
				if (downloadedFile.exists()) {
					try {
						downloadedFile.setReadable(true, false);
					} catch (Throwable t) {
						log.error("Error making asset cache file world readable.", t);
						DonkyController.getInstance().notifyErrorListeners(new OnError(t));
					}
				}
			}
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
			result = null;
		}
		return result;
	}
	
	/**
	 * Gets the asset meta data for the given asset ID.
	 * 
	 * @param assetId The ID of the asset to query for.
	 * @param messageId The ID of the message the asset should belong to.
	 * @return The asset meta data for the given ID or null if not found.
	 */
	public Asset getAssetMetaData(String assetId, String messageId) {
		Asset result = null;
		com.client.sdk.android.internal.database.Asset entity;
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting asset meta data for ID: " + assetId);
			}
			
			entity = assetDao.queryForMessageAsset(assetId, messageId);
			// A missing row makes entity null, and the resulting exception is reported to the
			// error listeners with a null result.
			result = entity.toAPI();
		} catch (SQLException sqlException) {
			log.warn("Error retrieving asset meta data for ID: " + assetId, sqlException);
			DonkyController.getInstance().notifyErrorListeners(new OnError(sqlException));
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
		
		return result;
	}	
	
	/**
	 * Provides all assets for a message with the given message id from the database.
	 * 
	 * @param messageId The id of the message.
	 * @return The asset messages for the given message id or null if not found.
	 */
	public List<Asset> getAssetsForMessage(String messageId) {
		List<Asset> result = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting asset meta data for message ID: " + messageId);
			}
			
			List<com.client.sdk.android.internal.database.Asset> entities = assetDao.queryForMessageAssets(messageId);
			result = new ArrayList<Asset>(entities.size());
			for (com.client.sdk.android.internal.database.Asset entity : entities) {				
				result.add(entity.toAPI());
			}
		} catch (SQLException sqlException) {
			log.warn("Error retrieving asset meta data for message ID: " + messageId, sqlException);
			DonkyController.getInstance().notifyErrorListeners(new OnError(sqlException));
			result = null;
		} catch (Throwable t) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Attempts to upload the given asset file as the account avatar.
	 * The image is resized to 96 x 96 before uploading.
	 * 
	 * This will notify you with a success or failed callback when the upload has completed,
	 * or whether it failed (e.g. due to an invalid file). It will not inform you when the
	 * actual file is ready for use, or whether the asset with the given ID is valid.
	 * 
	 * @param assetDataFile A file containing the image to upload.
	 * @param uploadListener Callback for success / failed alerts.
	 * @throws FileNotFoundException If the image file could not be found.
	 * @throws DonkyException If Donky has not yet been initialised.
	 */
	public void uploadAvatar(File assetDataFile, final AssetUploadListener uploadListener) throws FileNotFoundException, DonkyException {
		uploadAsset(assetDataFile, uploadListener, AssetType.AccountAvatar);
	}
	
	/**
	 * Uploads the given asset file for use in a message.
	 * This will resize images down to the configured maximum size in the configuration.
	 * 
	 * This will notify you with a success or failed callback when the upload has completed,
	 * or whether it failed (e.g. due to an invalid file). It will not inform you when the
	 * actual file is ready for use, or whether the asset with the given ID is valid.
	 * 
	 * @param assetDataFile A file containing the image to upload.
	 * @param uploadListener Callback for success / failed alerts.
	 * @throws FileNotFoundException If the image file could not be found.
	 * @throws DonkyException If Donky has not yet been initialised.
	 */
	public void uploadMessageAsset(File assetDataFile, final AssetUploadListener uploadListener) throws FileNotFoundException, DonkyException {
		uploadAsset(assetDataFile, uploadListener, AssetType.MessageAsset);
	}
	
	/**
	 * Creates an ImageGetter for converting MML image tags into images.
	 * 
	 * Simply call setText on your TextView with a call like yourTextView.setText(Html.fromHtml(messageText, MMLAssetImageGetter, null)).
	 * Note that if you use this in a list then you may find that your images re-load frequently.
	 * 
	 * @param container The container view that the images are to be displayed in. This is required in order for
	 * 		the images to be displayed before all assets have been downloaded.
	 */
	public MMLAssetImageGetter createMMLAssetImageGetter(View container) {
		return new MMLAssetImageGetter(assetControllerInternal, container);
	}
	
	private void uploadAsset(File assetDataFile, final AssetUploadListener uploadListener, AssetType assetType) throws FileNotFoundException, DonkyException {
		try {
			// Ensure the SDK has been initialised
			DonkyController.checkSDKState();
			
			if (AssetType.AccountAvatar.equals(assetType)) {
				if (log.isDebugEnabled()) log.debug("Resizing account avatar to " + MAX_AVATAR_WIDTH + " x " + MAX_AVATAR_HEIGHT);
				// Avatars are always converted to PNG at 96 x 96, while message images are resized
				// using the configured size and JPEG quality.
				ImageUtils.resizeBitmapToPNG(assetDataFile, MAX_AVATAR_WIDTH, MAX_AVATAR_HEIGHT);
			} else {
				int maxX = configurationController.getUploadImageMaxResX();
				int maxY = configurationController.getUploadImageMaxResY();
				int quality = configurationController.getUploadImageJpegQuality();
				if (log.isDebugEnabled()) log.debug("Resizing image asset to " + maxX + " x " + maxY + " @ " + quality + "% quality");
				ImageUtils.resizeBitmap(assetDataFile, maxX, maxY, quality);
			}
			
			if (log.isDebugEnabled()) log.debug("Uploading asset");
			// The file is resized in place before upload, so the caller's file is changed.
			serviceController.uploadAsset(assetDataFile, uploadListener, assetType);
		} catch (Throwable t) {
			if (t instanceof FileNotFoundException) throw (FileNotFoundException) t;
			if (t instanceof DonkyException) throw (DonkyException) t;
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
			if (uploadListener != null) uploadListener.error(new DonkyException("Error uploading asset", t));
		}
	}
	
	public interface AssetUploadListener extends BaseDonkyServiceListener {
		void success(String assetId);
	}
	
	/**
	 * Forwards image loader callbacks to an optional outer listener and clears a contact's avatar
	 * ID when its avatar file is missing.
	 */
	private class DonkySimpleImageLoadingListener implements ImageLoadingListener {

		private DonkyImageLoadingListener outerListener;
		private String contactId;
		
		private DonkySimpleImageLoadingListener(DonkyImageLoadingListener outerListener) {
			super();
			this.outerListener = outerListener;
	    }
		
		private DonkySimpleImageLoadingListener(DonkyImageLoadingListener outerListener, String contactId) {
			this(outerListener);
			this.contactId = contactId;
	    }
		
		public void onLoadingStarted(String imageUri, View view) {
			if (outerListener != null) {
				outerListener.onLoadingStarted(imageUri, view);
			}
	    }
	
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    	if (outerListener != null) {
				outerListener.onLoadingComplete(imageUri, view, loadedImage);
			}
	    }
	    
	    /**
	     * A cancelled load is reported to the outer listener as a failure, because
	     * DonkyImageLoadingListener has no cancel callback.
	     */
	    public void onLoadingCancelled(String imageUri, View view) {
	    	if (outerListener != null) {
				outerListener.onLoadingFailed(imageUri, view);
			}
	    }
	    
	    @Override
	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			try {
		    	if (outerListener != null) {
					outerListener.onLoadingFailed(imageUri, view);
				}
		    	
		    	// If the contact's avatar file was not found then remove the avatar ID from the contact
				if (!TextUtils.isEmpty(contactId)
						&& FailReason.FailType.IO_ERROR.equals(failReason.getType())
						&& failReason.getCause() instanceof FileNotFoundException) {
					try {
						Contact contact = contactDao.queryForInternalOrExternalId(contactId);
						if (contact != null) {
							contact.setAvatarId(null);
							contactDao.update(contact);
						}
					} catch (SQLException e) {
						log.error("Error loading contact " + contactId + " for loading avatar Id.", e);
					}
				}
			} catch (Throwable t) {
				DonkyController.getInstance().notifyErrorListeners(new OnError(t));
			}
	    }
	}
	
	public interface DonkyImageLoadingListener {
		/**
		 * Is called when image loading task was started.
		 */
		public void onLoadingStarted(String imageUri, View view);
	
		/**
		 * Is called when image is loaded successfully.
		 */
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
	
		/**
		 * Is called when an error occurred during image loading or loading was cancelled.
		 */
		public void onLoadingFailed(String imageUri, View view);
	}
	
	/**
	 * @return true if the mime type defines an application.
	 */
	public static boolean isMIMEDescribingAnApplication(String mimetype)
	{
		// The array is copied into a new list on every call; a null MIME type simply returns
		// false.
		List<String> documentsTypes = new ArrayList<String>(Arrays.asList(APPLICATION_MIME_TYPES));	          
		return documentsTypes.contains(mimetype);
	}
	
	/**
	 * @return true if the mime type defines an image.
	 */
	public static boolean isMIMEDescribingAnImage(String mimetype)
	{	
		List<String> imageTypes = new ArrayList<String>(Arrays.asList(IMAGE_MIME_TYPES));	          
		return imageTypes.contains(mimetype);
	}
	
	/**
	 * Asynchronously loads a non image asset and stores it's location when it is fully loaded.
	 * 
	 * @param assetExternalId The external ID of the asset to load.
	 * @param assetInternalId The inner ID of the asset to load.
	 * @param messageId The message id of the asset to load.
	 */
	public void loadFileAsset(String assetExternalId, String assetInternalId, String messageId) {
		try
		{	
			WeakReference<AttachmentStatusListener> listenerReference = attachmentStatusListenersMap.get(assetInternalId);
			
			// The null check is already covered by TextUtils.isEmpty; an empty external ID does
			// nothing.
			if (assetExternalId != null && !TextUtils.isEmpty(assetExternalId)) 
			{
				com.client.sdk.android.internal.database.Asset asset = null;     
				try {
					asset = assetDao.queryForMessageAsset(assetExternalId, messageId);
		    	} catch (SQLException e) {
		    		log.error("Error querying for asset in loadFileAsset", e);
		    		if(listenerReference != null)
					{
						notifyAttachmentStatus(listenerReference, Status.FAILED);
					}	
		    	}
	    	                       
	    	    // Both a missing row and a failed query end here without starting a download.
	    	    if(asset == null)
	    	    {
	    	    	if(log.isDebugEnabled()) log.debug("Asset not found, id =" + assetExternalId);
	    	    	return;
	    	    }
					
				String localURI = asset.getDownloadedFileLocalURI();
				// A stored URI whose file has since been deleted is cleared and the asset is
				// downloaded again below.
				if(localURI != null)
				{
					File localFile = new File(Uri.parse(localURI).getPath());
					
					if(log.isDebugEnabled()) log.debug("File already downloaded " + localURI);
					if(localFile.exists())
					{	
						if(listenerReference != null)
						{
							notifyAttachmentStatus(listenerReference, Status.COMPLETED);
						}
						
						asset.setStatus(AssetControllerInternal.Status.COMPLETED);
			    		try {
							assetDao.createOrUpdate(asset);
			    		} catch (SQLException e)
			    		{
			    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: Error saving asset");
			    			e.printStackTrace();
			    		}
						
						return;
					}
					else
					{
						asset.setDownloadedFileLocalURI(null);
						asset.setStatus(AssetControllerInternal.Status.NOT_DOWNLOADED);
			    		try {
							assetDao.createOrUpdate(asset);
			    		} catch (SQLException e)
			    		{
			    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: Error saving asset");
			    			e.printStackTrace();
			    		}
					}
				}
					
				// Only the last path segment of the asset name is used, so a name such as
				// "a/b/report.pdf" is saved as "report.pdf" inside the downloads folder.
				String downloadFileName = getDownloadFileName(asset.getName());
				
				DownloadAssetBroadcastReceiver downloadAssetReceiver = new DownloadAssetBroadcastReceiver(asset, assetDao);
				// One receiver is registered per download request and is only unregistered by
				// handleFail or handleSuccess.
				context.registerReceiver(downloadAssetReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				
				// Get download service, enqueue file
				DownloadManager downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
				
				String assetUri = assetControllerInternal.getAssetUrl(assetExternalId);
				Request downloadRequest = new Request(Uri.parse(assetUri));
				// downloadFilePath is only set when the application label was resolved, placing
				// files in a per-application subfolder of Downloads.
				if(downloadFilePath != null)
				{
					downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadFilePath+downloadFileName);
				}
				else
				{
					downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadFileName);
				}
	
				downloadRequest.setTitle(asset.getName());
				//download request
				asset.setDownloadId(downloadManager.enqueue(downloadRequest));
			}
		}
		catch (Throwable t)
		{
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	private static String getDownloadFileName(String name)
	{
		// A null name yields a null file name, which is then passed on to the download destination
		// as is.
		if (name == null)
		{
			return null;
		}
		// File.getName keeps only the text after the last separator, for example "docs/x.pdf"
		// becomes "x.pdf".
		String fileName = new File(name).getName();
		// Names that reduce to an empty string, "." or ".." are rejected so the download cannot
		// target the folder itself or its parent.
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName))
		{
			throw new IllegalArgumentException("Invalid asset file name: " + name);
		}
		return fileName;
	}
	
	private void handleFail(DownloadAssetBroadcastReceiver receiver, Cursor cursor, AssetDao assetDao, com.client.sdk.android.internal.database.Asset asset, WeakReference<AttachmentStatusListener> listenerReference, Status status)
	{
		try
		{	
			// The receiver is unregistered before any status is stored, so a failure while saving
			// still leaves no receiver listening for this download.
			context.unregisterReceiver(receiver);
			
			if(Status.FAILED.equals(status))
			{
				if(listenerReference != null)
				{
					notifyAttachmentStatus(listenerReference, Status.FAILED);
				}
				
				asset.setDownloadedFileLocalURI(null);
    			asset.setDownloadId(null);
			}
			else if(Status.DOWNLOADING.equals(status))
			{
				// Nothing to notify while still downloading
			}
			else if(Status.COMPLETED.equals(status))
			{
				if(listenerReference != null)
				{
					listenerReference.get().attachmentStatusChanged(Status.COMPLETED);
				}
				
				asset.setStatus(AssetControllerInternal.Status.COMPLETED);
			}
			else if(Status.NOT_DOWNLOADED.equals(status))
			{
				if(listenerReference != null)
				{
					listenerReference.get().attachmentStatusChanged(Status.NOT_DOWNLOADED);
				}
				
				asset.setDownloadedFileLocalURI(null);
    			asset.setDownloadId(null);
			}
			
			// Every branch ends by storing the passed status, so the COMPLETED branch's own status
			// assignment is repeated here with the same value.
			asset.setStatus(status);
    		try {
				assetDao.createOrUpdate(asset);
    		} catch (SQLException e)
    		{
    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: Error saving asset", e);
    			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
    		}
		}
		catch (Throwable t)
		{
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	private void handleSuccess(DownloadAssetBroadcastReceiver receiver, Cursor cursor, AssetDao assetDao, com.client.sdk.android.internal.database.Asset asset, WeakReference<AttachmentStatusListener> listenerReference)
	{
		try
		{
			// The cursor must already be positioned on the download's row; the caller moves it to
			// the first row before calling this.
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			String downloadedFileURI = cursor.getString(columnIndex);
			
			//delete receiver
			context.unregisterReceiver(receiver);
			
			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: downloaded to: " + downloadedFileURI);
			//update status and local file URI
			asset.setDownloadedFileLocalURI(downloadedFileURI);
    		asset.setStatus(AssetControllerInternal.Status.COMPLETED);
    		try {
				// A failed save is only printed, and the listener is still told the download
				// completed.
				assetDao.createOrUpdate(asset);
    		} catch (SQLException e)
    		{
    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: Error saving asset");
    			log.debug("DEBUG: asset NOT saved");
    			e.printStackTrace();
    		}
    				
			//notify the listener that the asset has been downloaded
			if(listenerReference != null)
			{
				notifyAttachmentStatus(listenerReference, Status.COMPLETED);
			}
		}
		catch (Throwable t)
		{
			DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}
	
	public interface AttachmentStatusListener{
		public void attachmentStatusChanged(Status status);
	}
	
	private static void notifyAttachmentStatus(WeakReference<AttachmentStatusListener> listenerReference, Status status)
	{
		AttachmentStatusListener listener = listenerReference != null ? listenerReference.get() : null;
		if(listener != null)
		{
			listener.attachmentStatusChanged(status);
		}
	}
	
	public Asset getAssetWithId(String assetExternalId, String messageId)
	{
		Asset result = null;
		try
		{
			com.client.sdk.android.internal.database.Asset asset =  assetDao.queryForMessageAsset(assetExternalId, messageId);
			if(asset == null)
			{
				return result;
			}
			result = asset.toAPI();
		} catch (SQLException e){
			log.error("Error querrying for asset with id " + assetExternalId);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
		
		return result;
	}
	
	/**
	 * Holds the asset whose download it waits for and ends the download through handleSuccess or
	 * handleFail.
	 */
	private class DownloadAssetBroadcastReceiver extends BroadcastReceiver
	{
		private final Logger log = LoggerFactory.getLogger(DownloadAssetBroadcastReceiver.class);
		private com.client.sdk.android.internal.database.Asset asset;
		private AssetDao assetDao;

		public DownloadAssetBroadcastReceiver(com.client.sdk.android.internal.database.Asset asset, AssetDao assetDao)
		{
			this.asset = asset;
			this.assetDao = assetDao;
			
			// Listeners are keyed by asset ID; loadFileAsset looks them up by the internal ID it
			// was given, so both keys must agree for the same listener to be found.
			WeakReference<AttachmentStatusListener> listenerReference = attachmentStatusListenersMap.get(asset.getAssetId());
			
			if(listenerReference != null)
			{
				notifyAttachmentStatus(listenerReference, Status.DOWNLOADING);
			}	
			
			// The DOWNLOADING status is saved before the request is enqueued, so the stored
			// download ID is set afterwards on this same object by the caller.
			asset.setStatus(AssetControllerInternal.Status.DOWNLOADING);
    		try {
				assetDao.createOrUpdate(asset);
    		} catch (SQLException e)
    		{
    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: Error saving asset");
    			e.printStackTrace();
    			
    			if(listenerReference != null)
    			{
    				notifyAttachmentStatus(listenerReference, Status.FAILED);
    			}	
    		}
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	try
			{
	    		WeakReference<AttachmentStatusListener> listenerReference = attachmentStatusListenersMap.get(asset.getAssetId());
	    		// The lookup above already dereferences asset, so the listener map is read before
	    		// this null check runs.
	    		if(asset == null || assetDao == null)
		    	{
	    			if(listenerReference != null)
	    			{
	    				listenerReference.get().attachmentStatusChanged(Status.FAILED);
	    			}	
	    			
	    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: asset == null || assetDao == null");
		    		return;
		    	}
		    	
		    	String action = intent.getAction();
		    	if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
		    	{
		    		// The extra defaults to 0 when missing, so a broadcast without an ID only
		    		// matches an asset whose download ID is 0; every other broadcast for other
		    		// downloads is ignored here and the receiver stays registered.
		    		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		    		
		    		if(downloadId == asset.getDownloadId())
		    		{
		    			if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: downloadId == asset.getDownloadId()");
			    		Query query = new Query();
			    		query.setFilterById(asset.getDownloadId());
			    		DownloadManager manager = new DownloadManager(context.getContentResolver(), context.getPackageName());
						Cursor cursor = manager.query(query);
						int status = 0;
						if(cursor.moveToFirst())
						{
							int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
							status = cursor.getInt(columnIndex);
							int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
							int reason = cursor.getInt(columnReason);
							
							String reasonText = new String();
							
							switch(status) {
								case DownloadManager.STATUS_PAUSED:
									switch(reason){
										case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
											reasonText = "PAUSED_QUEUED_FOR_WIFI";
											break;
										case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
											reasonText = "PAUSED_WAITING_FOR_NETWORK";
											break;
										case DownloadManager.PAUSED_WAITING_TO_RETRY:
											reasonText = "PAUSED_WAITING_TO_RETRY";
											break;
										case DownloadManager.PAUSED_UNKNOWN:
											reasonText = "PAUSED_UNKNOWN";
											// Only an unknown pause reason ends the download as
											// failed; the other pause reasons just log and keep
											// the receiver registered for a later completion
											// broadcast.
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
									}	
									log.debug("Download file paused: "+asset.getName()+"with error reason: "+reasonText);
									break;
								case DownloadManager.STATUS_FAILED:
									switch(reason){
										case DownloadManager.ERROR_CANNOT_RESUME:
											reasonText = "ERROR_CANNOT_RESUME";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_DEVICE_NOT_FOUND:
											reasonText = "ERROR_DEVICE_NOT_FOUND";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
											reasonText = "ERROR_FILE_ALREADY_EXISTS";
											// An existing destination file is treated as a
											// completed download, so the local URI is taken from
											// the cursor as on success.
											handleSuccess(this, cursor, assetDao, asset, listenerReference);
											break;
										case DownloadManager.ERROR_FILE_ERROR:
											reasonText = "ERROR_FILE_ERROR";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_HTTP_DATA_ERROR:
											reasonText = "ERROR_HTTP_DATA_ERROR";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_INSUFFICIENT_SPACE:
											reasonText = "ERROR_INSUFFICIENT_SPACE";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
											reasonText = "ERROR_TOO_MANY_REDIRECTS";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
											reasonText = "ERROR_UNHANDLED_HTTP_CODE";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										case DownloadManager.ERROR_UNKNOWN:
											reasonText = "ERROR_UNKNOWN";
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
										default:
											reasonText = String.valueOf(reason);
											handleFail(this, cursor, assetDao, asset, listenerReference, Status.FAILED);
											break;
									}	
									log.debug("Failed to download file: "+asset.getName()+"with error reason: "+reasonText);
									break;
								case DownloadManager.STATUS_SUCCESSFUL:
									handleSuccess(this, cursor, assetDao, asset, listenerReference);
									break;
							}
						}
		    		}
		    	}
		    	else
		    	{
		    		if(log.isDebugEnabled()) log.debug("DownloadAssetBroadcastReceiver: downloadId != asset.getDownloadId()");
		    	}
			}
			catch (Throwable t)
			{
				DonkyController.getInstance().notifyErrorListeners(new OnError(t));
			}
	    }
	}
	
	public void addAttachmentStatusListeners( Map<String, WeakReference<AttachmentStatusListener>> attachmentStatusListeners)
	{
		// Listeners are held weakly, so entries can refer to collected objects; the code calls
		// get() on them without a null check.
		attachmentStatusListenersMap.putAll(attachmentStatusListeners);
	}
	
	public interface DonkyFileLoadingListener {
		
		void onLoadingStarted(Asset asset);
		
		void onLoadingComplete(Asset asset);
		
		void onLoadingReset(Asset asset);
		
		void onLoadingFailed(Asset asset);
		
	}
}
