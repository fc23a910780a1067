package sdk.core;

import java.util.List;

import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceCall;
import sdk.core.services.application.CheckVersionDetailsEntity;
import sdk.core.services.application.CheckVersionResultEntity;
import sdk.core.services.click.ClickRegisterDetailsEntity;
import sdk.core.services.click.ClickRegisterResultEntity;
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
import sdk.core.services.invitation.ReferralType;
import sdk.core.services.report.ReportErrorDetailsEntity;
import sdk.core.services.report.ReportErrorResultEntity;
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
import sdk.core.services.video.GetVideoRewardValueAndCurrencyDetailsEntity;
import sdk.core.services.video.GetVideoRewardValueAndCurrencyResultEntity;
import sdk.core.services.video.RegisterVideoAdClickDetailsEntity;
import sdk.core.services.video.RegisterVideoAdClickResultEntity;
import sdk.core.services.wall.CompositeWallDetailsEntity;
import sdk.core.services.wall.CompositeWallResultEntity;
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
import sdk.core.utils.DebugLevel;

/**
 * Interface into your GROC package
 */
public interface Client {
	/**
	 * Get referral data
	 * GetReferralData
	 * @param userId - details entity
	 * @return - Details entity
	 */
	public abstract GetReferralDataResultEntity GetReferralData(GetReferralDataDetailsEntity userId);

	/**
	 * Get referral data details entity by invitation code
	 * @param invitationCode
	 * @return - referral data details entity
	 */
	public abstract GetReferralDataResultEntity getInvitationData(String invitationCode);

	/**
	 * Get user FB invitation code
	 * GetUserFBInvitationCode
	 * @param user - details of user
	 * @return - Details entity
	 */
	public abstract GetUserFBInvitationCodeResultEntity GetUserFBInvitationCode(GetUserFBInvitationCodeDetailsEntity user);

	/**
	 * Initialize client
	 * @param apiKey
	 * @param ip
	 * @param languageCode
	 */
	public abstract void initalize(String apiKey, String ip,
			String languageCode);

	/**
	 * Initialize client
	 * @param apiKey
	 * @param port
	 * @param ip
	 * @param languageCode
	 */
	public abstract void initalize(String apiKey, int port, String ip,
			String languageCode);

	/**
	 * Register user
	 *
	 * @param user
	 *            - details of user
	 * @return - Register result Entity
	 */
	public abstract RegisterResultEntity registerUser(UserDetailsEntity user);

	/**
	 * Invite friends services - allow the user invite friends
	 * Invite
	 * @param invitationDetails
	 */
	public abstract InvitationResultEntity invite(
			InvitationDetailsEntity invitationDetails);

	/**
	 * Login user
	 *
	 * @param user
	 *            - details of user
	 * @return - Login result entity.
	 */
	public abstract LoginResultEntity loginUser(UserDetailsEntity user);

	/**
	 * Login user with device info
	 *
	 * @param user
	 *            - details of user
	 * @return - Login result entity
	 */
	public abstract LoginResultEntity loginUserWithDeviceInfo(UserDetailsEntity user);

	/**
	 * Update existing user
	 *
	 * @param user
	 *            - Details entity
	 * @return - Details entity
	 */
	public abstract UpdateUserResultEntity updateUser(UserDetailsEntity user);

	/**
	 * getApplicationRewards
	 *
	 * @param appStoreId
	 *            - details entity
	 */
	public abstract ApplicationRewardResultEntity getApplicationRewards(
			ApplicationRewardDetailsEntity appStoreId);

	/**
	 * getRewardType
	 *
	 * @param appStoreId
	 *            - app store id
	 */
	public abstract String getRewardType(String appStoreId);

	/**
	 * reportError
	 *
	 * @param reportError
	 *            - details of error
	 */
	public abstract ReportErrorResultEntity reportError(
			ReportErrorDetailsEntity reportError);

	/**
	 * reportUserError
	 *
	 * @param reportUserError
	 *            - details of error
	 */
	public abstract ReportUserErrorResultEntity reportUserError(
			ReportUserErrorDetailsEntity reportUserError);

	/**
	 * registerClick
	 *
	 * @param clickDetails
	 *            - details of click
	 */
	public abstract ClickRegisterResultEntity registerClick(
			ClickRegisterDetailsEntity clickDetails);

	/**
	 * GetNumberOfUserInvitations
	 *
	 * @param numberOfUserInvitationsDetails
	 *            - details entity
	 */
	public abstract GetNumberOfUserInvitationsResultEntity getNumberOfUserInvitations(
			GetNumberOfUserInvitationsDetailsEntity numberOfUserInvitationsDetails);

	/**
	 * isUserRegisteredWithDevice
	 *
	 * @param isUserRegisteredWithDeviceDetails
	 *            - details entity
	 */
	public abstract IsUserRegisteredWithDeviceResultEntity isUserRegisteredWithDevice(
			IsUserRegisteredWithDeviceDetailsEntity isUserRegisteredWithDeviceDetails);

	/**
	 * GetClickHistory
	 *
	 * @param historyDetails
	 *            - details entity
	 */
	public abstract GetClickHistoryResultEntity getClickHistory(
			GetClickHistoryDetailsEntity historyDetails);

	/**
	 * SaveClickUrl
	 *
	 * @param clickUrlDetailsEntity
	 *            - details entity
	 */
	public abstract SaveClickUrlResultEntity saveClickUrl(
			SaveClickUrlDetailsEntity clickUrlDetailsEntity);

	/**
	 * User change password
	 *
	 * @param userChangePasswordDetails
	 *            - details entity
	 * @return - ChangePassword result entity.
	 */
	public abstract ChangePasswordResultEntity changePassword(
			ChangePasswordDetailsEntity userChangePasswordDetails);

	/**
	 * User restore password
	 *
	 * @param user
	 *            - details entity
	 * @return - restore password result.
	 */
	public abstract RestorePasswordResultEntity restoreUserPassword(
			UserDetailsEntity user);

	/**
	 * Get composite wall details
	 *
	 * @param compositeWallDetails
	 *            - details entity
	 * @return - get composite wall result.
	 */
	public abstract CompositeWallResultEntity getCompositeOfferWall(
			CompositeWallDetailsEntity compositeWallDetails);

	/**
	 * Change device tracking
	 *
	 * @param changeDeviceTrackingDetails
	 *            - details entity
	 * @return - change device tracking result.
	 */
	public abstract ChangeDeviceTrackingResultEntity changeDeviceTracking(
			ChangeDeviceTrackingDetailsEntity changeDeviceTrackingDetails);

	/**
	 * Enable change device tracking
	 *
	 * @param changeDeviceTrackingDetails
	 *            - details entity
	 * @return - enableChangeDeviceTracking.
	 */
	public abstract EnableChangeDeviceTrackingResultEntity enableChangeDeviceTracking(
			EnableChangeDeviceTrackingDetailsEntity changeDeviceTrackingDetails);

	/**
	 * Use payout offer from wallet
	 *
	 * @param usePayoutOfferWalletDetails
	 *            - details entity
	 * @return - use payout offer from wallet result.
	 */
	public abstract UsePayoutOfferFromWalletResultEntity usePayoutOfferWallet(
			UsePayoutOfferFromWalletDetailsEntity usePayoutOfferWalletDetails);

	/**
	 * Get Wallet carrier conversion
	 *
	 * @param walletCarrierConversionDetails
	 *            - details entity
	 * @return - Wallet Carrier Conversion result .
	 */
	public abstract WalletCarrierConversionResultEntity getWalletCarrierConversion(
			WalletCarrierConversionDetailsEntity walletCarrierConversionDetails);

	/**
	 * get result Wallet Payout Offer History
	 *
	 * @param walletPayoutOfferHistoryDetails
	 *            - details entity
	 * @return - get result Wallet Payout Offer History .
	 */
	public abstract WalletPayoutOfferHistoryResultEntity getWalletPayoutOfferHistory(
			WalletPayoutOfferHistoryDetailsEntity walletPayoutOfferHistoryDetails);

	/**
	 * get target wall ids
	 *
	 * @param targetWallDetails
	 *            - details entity
	 * @return - get target wall ids .
	 */
	public abstract TargetWallResultEntity getTargetWallIds(
			TargetWallDetailsEntity targetWallDetails);

	/**
	 * Check app version
	 *
	 * @param appVersion
	 *            - details entity
	 * @return - Check app version .
	 */
	public abstract CheckVersionResultEntity checkVersion(
			CheckVersionDetailsEntity appVersion);

	/**
	 * enableMobile
	 *
	 * @param enableMobileDetails
	 *            - details entity
	 * @return -enableMobile.
	 */
	public abstract EnableMobileResultEntity enableMobile(
			EnableMobileDetailsEntity enableMobileDetails);

	/**
	 *Get VideoRewardValue and Currency
	 *
	 * @param videoRewardValueAndCurrencyDetails
	 *            - details entity
	 * @return - video reward value and currency .
	 */
	public abstract GetVideoRewardValueAndCurrencyResultEntity getVideoRewardValueAndCurrency(
			GetVideoRewardValueAndCurrencyDetailsEntity videoRewardValueAndCurrencyDetails);

	/**
	 * get wallet data
	 *
	 * @param walletDataDetails
	 *            - details entity
	 * @return - get wallet data .
	 */
	public abstract WalletDataResultEntity getWalletData(
			WalletDataDetailsEntity walletDataDetails);

	/**
	 * Register video ad click
	 *
	 * @param RegisterVideoAdClickDetails
	 *            - details entity
	 * @return - register video ad click result .
	 */
	public abstract RegisterVideoAdClickResultEntity registerVideoAdClick(
			RegisterVideoAdClickDetailsEntity RegisterVideoAdClickDetails);

	/**
	 * get Referral Link
	 *
	 * @param referralType
	 * @param getReferralLinkDetails
	 * @return - Referral Link .
	 */
	public abstract String getReferralLink(ReferralType referralType,
			GetUserFBInvitationCodeDetailsEntity getReferralLinkDetails);

	/**
	 * handleRespondCode
	 *
	 * @param respondCode
	 * @return - respondCode data.
	 */
	public abstract String handleRespondCode(RespondCodes respondCode);

	/**
	 * get DebugLevel
	 *
	 * @return - DebugLevel .
	 */
	public abstract DebugLevel getDebugLevel();

	/**
	 * set DebugLevel
	 *
	 * @param debugLevel
	 */
	public abstract void setDebugLevel(DebugLevel debugLevel);

	/**
	 * get port
	 *
	 * @return - port .
	 */
	public abstract int getPort();

	/**
	 * get ip Value
	 *
	 * @return - ip .
	 */
	public abstract String getIp();

	/**
	 * get ApiKey
	 *
	 * @return - ApiKey.
	 */
	public abstract String getApiKey();

	/**
	 * get Language Code
	 *
	 * @return - Language Code.
	 */
	public abstract String getLanguageCode();

	/**
	 * Handle Web Service Calls Method
	 *
	 * @param type
	 *            - type of web service call
	 * @param call
	 *            - the call
	 */
	public abstract void addWebServiceCall(String type, String call);

	/**
	 * Get Web Service Calls Method
	 *
	 * @return - the web service calls
	 *
	 */
	public abstract List<WebServiceCall> getWebServiceCalls();
}
