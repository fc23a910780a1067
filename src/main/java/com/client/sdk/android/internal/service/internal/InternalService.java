/*
 * Service class for the SDK's internal HTTP API, built on DonkyService. onCreate registers
 * InternalInterface with the base class, and getServerUrl gives the base address that the
 * interface's relative paths are resolved against. Each interface method is a synchronous POST
 * that takes an Authorization value from the caller, sends a request payload, and returns the
 * decoded response. The payloads are classes nested in the matching request types, such as those
 * built on InternalRequestCommon.
 */
package com.client.sdk.android.internal.service.internal;

import android.text.TextUtils;

import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.service.DonkyService;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.account.ChangeDisplayNameRequest;
import com.client.sdk.android.internal.service.internal.account.ChangeDisplayNameResponse;
import com.client.sdk.android.internal.service.internal.account.GetTagOptionsRequest;
import com.client.sdk.android.internal.service.internal.account.GetTagOptionsResponse;
import com.client.sdk.android.internal.service.internal.account.RemoveAvatarRequest;
import com.client.sdk.android.internal.service.internal.account.RemoveAvatarResponse;
import com.client.sdk.android.internal.service.internal.account.SetAvatarRequest;
import com.client.sdk.android.internal.service.internal.account.SetAvatarResponse;
import com.client.sdk.android.internal.service.internal.account.SetTagsRequest;
import com.client.sdk.android.internal.service.internal.account.SetTagsResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateAdditionalPropertiesRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateAdditionalPropertiesResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateContactDetailsRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateContactDetailsResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateExternalUserIdRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateExternalUserIdResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateUserDetailsRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateUserDetailsResponse;
import com.client.sdk.android.internal.service.internal.asset.UploadResponse;
import com.client.sdk.android.internal.service.internal.contact.GetContactRequest;
import com.client.sdk.android.internal.service.internal.contact.GetContactResponse;
import com.client.sdk.android.internal.service.internal.contact.GetUsersRequest;
import com.client.sdk.android.internal.service.internal.contact.GetUsersResponse;
import com.client.sdk.android.internal.service.internal.device.ConfigurationRequest;
import com.client.sdk.android.internal.service.internal.device.ConfigurationResponse;
import com.client.sdk.android.internal.service.internal.device.RegisterRequest;
import com.client.sdk.android.internal.service.internal.device.RegisterResponse;
import com.client.sdk.android.internal.service.internal.device.UploadDebugLogRequest;
import com.client.sdk.android.internal.service.internal.device.UploadDebugLogResponse;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.ForwardRichMessageRequest;
import com.client.sdk.android.internal.service.internal.messaging.ForwardRichMessageResponse;
import com.client.sdk.android.internal.service.internal.messaging.RemoveFromGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.RemoveFromGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.SendMessageRequest;
import com.client.sdk.android.internal.service.internal.messaging.SendMessageResponse;
import com.client.sdk.android.internal.service.internal.messaging.SendToGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.SendToGroupResponse;
import com.client.sdk.android.internal.service.internal.notification.NotificationRequest;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedFile;

public class InternalService extends DonkyService {

    private final Logger log = LoggerFactory.getLogger(InternalService.class);

    /**
     * Calls super first and then registers InternalInterface through addRetrofitInterface. The
     * debug message is only built when debug logging is enabled.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(InternalInterface.class);

        if (log.isDebugEnabled()) {
            log.debug("Created internal service");
        }
    }

    /**
     * This is a fixed value of 3, whatever the configuration says.
     */
    @Override
    public int getThreadCount() {
        return 3;
    }

    /**
     * Picks the base URL in priority order. ServiceController.INTERNAL_URL wins when it is
     * non-empty; otherwise the configuration controller's service root is used; if that is also
     * missing, ClientSettings.getDefaultServiceUrl() is used.
     */
    @Override
    protected String getServerUrl() {

        // Starts as an empty string so that, if the lookup below throws, the emptiness check after
        // the try block still picks the default.
        String serverUrl = "";

        // TextUtils.isEmpty is true for both null and "", so either value of INTERNAL_URL leads to
        // the fallback.
        if (!TextUtils.isEmpty(ServiceController.INTERNAL_URL)) {
            serverUrl = ServiceController.INTERNAL_URL;
        } else {

            // Catching Throwable means any failure while getting the controller or its
            // configuration is logged rather than thrown, and the method still goes on to return a
            // URL.
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Internal URL is blank, trying to get from DonkyController.");
                }

                DonkyController controller = DonkyController.getInstance();

                serverUrl = controller.getConfigurationController().getServiceRootUrl();

            } catch (Throwable t) {
                log.error("Error falling back to service root url;", t);
            }

            // Covers both ways the try block can fail to give a URL: it threw, or the root URL
            // came back null or empty. For example, if INTERNAL_URL is "" and getServiceRootUrl
            // returns null, serverUrl is null here and the default URL is used.
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = ClientSettings.getDefaultServiceUrl();
            }
        }

        return serverUrl;
    }

    /**
     * Retrofit endpoint declarations. Each method POSTs its annotated body to a path relative to
     * getServerUrl's result and sends the caller's Authorization value plus a fixed client
     * identifier header. The response is decoded into the declared return type; failures surface
     * from the call as Retrofit's RetrofitError.
     */
    public interface InternalInterface {

        /**
         * The body is the payload class nested in ChangeDisplayNameRequest, not the request object
         * itself. Every method here except uploadAsset follows this pattern, and uploadAsset sends
         * a file instead.
         */
        @POST("/AccountManagement.svc/changedisplayname")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        ChangeDisplayNameResponse changeDisplayName(@Header("Authorization") String authorizationHeader, @Body ChangeDisplayNameRequest.ChangeDisplayName request);

        /**
         * This and the next two methods, like removeFromGroup, sendMessage and sendToGroup, share
         * the messaging path prefix.
         */
        @POST("/Messaging.svc/addtogroup")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        AddToGroupResponse addToGroup(@Header("Authorization") String authorizationHeader, @Body AddToGroupRequest.AddToGroup request);

        @POST("/Messaging.svc/creategroup")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        CreateGroupResponse createGroup(@Header("Authorization") String authorizationHeader, @Body CreateGroupRequest.CreateGroup request);

        @POST("/Messaging.svc/forwardrichmessage")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        ForwardRichMessageResponse forwardRichMessage(@Header("Authorization") String authorizationHeader, @Body ForwardRichMessageRequest.ForwardRichMessage request);

        /**
         * Configuration is fetched with a POST rather than a GET, so the device payload travels in
         * the body.
         */
        @POST("/DeviceManagement.svc/getconfiguration")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        ConfigurationResponse getConfiguration(@Header("Authorization") String authorizationHeader, @Body ConfigurationRequest.Configuration request);

        /**
         * Despite the method name, this posts to the contact service's isvalidplatformuser path,
         * and the result is decoded as a GetContactResponse.
         */
        @POST("/Contact.svc/isvalidplatformuser")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        GetContactResponse getContact(@Header("Authorization") String authorizationHeader, @Body GetContactRequest.GetContact request);

        /**
         * Lives under the account-management prefix even though it only reads options. Its payload
         * comes from GetTagOptionsRequest.
         */
        @POST("/AccountManagement.svc/gettagoptions")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        GetTagOptionsResponse getTagOptions(@Header("Authorization") String authorizationHeader, @Body GetTagOptionsRequest.GetTagOptions request);

        /**
         * This is the second contact-service call. Its body is the payload nested in
         * GetUsersRequest.
         */
        @POST("/Contact.svc/getusers")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        GetUsersResponse getUsers(@Header("Authorization") String authorizationHeader, @Body GetUsersRequest.GetUsers request);

        /**
         * The path is exchange on the notification service; the method and its request and
         * response types carry the notification naming.
         */
        @POST("/Notification.svc/exchange")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        NotificationResponse notificationExchange(@Header("Authorization") String authorizationHeader, @Body NotificationRequest.NotificationExchange request);

        /**
         * Device registration sits under the same device-management prefix as getConfiguration and
         * uploadDebugLog.
         */
        @POST("/DeviceManagement.svc/register")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        RegisterResponse registerDevice(@Header("Authorization") String authorizationHeader, @Body RegisterRequest.Register request);

        /**
         * This and setAvatar are the account-management avatar calls. Each is paired with its own
         * request and response types.
         */
        @POST("/AccountManagement.svc/removeavatar")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        RemoveAvatarResponse removeAvatar(@Header("Authorization") String authorizationHeader, @Body RemoveAvatarRequest.RemoveAvatar request);

        @POST("/Messaging.svc/removefromgroup")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        RemoveFromGroupResponse removeFromGroup(@Header("Authorization") String authorizationHeader, @Body RemoveFromGroupRequest.RemoveFromGroup request);

        /**
         * The method name is sendMessage, but the path segment is send.
         */
        @POST("/Messaging.svc/send")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        SendMessageResponse sendMessage(@Header("Authorization") String authorizationHeader, @Body SendMessageRequest.SendMessage request);

        @POST("/Messaging.svc/sendtogroup")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        SendToGroupResponse sendToGroup(@Header("Authorization") String authorizationHeader, @Body SendToGroupRequest.SendToGroup request);

        @POST("/AccountManagement.svc/setavatar")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        SetAvatarResponse setAvatar(@Header("Authorization") String authorizationHeader, @Body SetAvatarRequest.SetAvatar request);

        /**
         * The tag payload is nested in SetTagsRequest, and the result is decoded as
         * SetTagsResponse.
         */
        @POST("/AccountManagement.svc/settags")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        SetTagsResponse setTags(@Header("Authorization") String authorizationHeader, @Body SetTagsRequest.SetTags request);

        /**
         * The payload is nested in UpdateAdditionalPropertiesRequest. The account-management
         * prefix is shared with the other account calls here.
         */
        @POST("/AccountManagement.svc/updateadditionalproperties")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UpdateAdditionalPropertiesResponse updateAdditionalProperties(@Header("Authorization") String authorizationHeader, @Body UpdateAdditionalPropertiesRequest.UpdateAdditionalProperties request);

        @POST("/AccountManagement.svc/updatecontactdetails")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UpdateContactDetailsResponse updateContactDetails(@Header("Authorization") String authorizationHeader, @Body UpdateContactDetailsRequest.UpdateContactDetails request);

        @POST("/AccountManagement.svc/updateexternaluserid")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UpdateExternalUserIdResponse updateExternalUserId(@Header("Authorization") String authorizationHeader, @Body UpdateExternalUserIdRequest.UpdateExternalUserId request);

        /**
         * The body type is UpdateAllUserDetails, whose name differs from the method and the
         * response type, UpdateUserDetailsResponse.
         */
        @POST("/AccountManagement.svc/updateuserdetails")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UpdateUserDetailsResponse updateUserDetails(@Header("Authorization") String authorizationHeader, @Body UpdateUserDetailsRequest.UpdateAllUserDetails request);

        ////////////////////////////////////////////////////////////////
        // Asset Calls

        @POST("/Asset.svc/upload")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UploadResponse uploadAsset(@Header("Authorization") String authorizationHeader, @Header("AssetMetadata") String assetMetadata, @Body TypedFile assetFile);

        ////////////////////////////////////////////////////////////////
        // Device Calls

        @POST("/DeviceManagement.svc/uploaddebuglog")
        @Headers("DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk")
        UploadDebugLogResponse uploadDebugLog(@Header("Authorization") String authorizationHeader, @Body UploadDebugLogRequest.UploadDebugLog extras);
    }

}
