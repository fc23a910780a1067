package sdk.core.lang;

import java.util.EnumMap;
import java.util.Map;

/**
 * Gives a readable message for each respond code in the languages the client accepts, "EN" and
 * "PL". Any other language code gets the English message.
 */
public class LanguageService {

	private Map<RespondCodes, String> english;
	private Map<RespondCodes, String> polish;

	public LanguageService() {
		english = new EnumMap<RespondCodes, String>(RespondCodes.class);
		polish = new EnumMap<RespondCodes, String>(RespondCodes.class);

		add(RespondCodes.SUCCESS, "The operation succeeded.", "Operacja zakończyła się powodzeniem.");
		add(RespondCodes.OK_NO_CONTENT, "The operation succeeded; the server returned no content.", "Operacja zakończyła się powodzeniem; serwer nie zwrócił treści.");
		add(RespondCodes.ERROR_UNKNOWN_ERROR, "An unknown error occurred.", "Wystąpił nieznany błąd.");
		add(RespondCodes.ERROR_INTERNAL_SERVER_ERROR, "The server could not handle the request or sent an invalid response.", "Serwer nie mógł obsłużyć żądania lub przesłał nieprawidłową odpowiedź.");
		add(RespondCodes.ERROR_SERVER_NOT_RESPOND, "The server does not respond.", "Serwer nie odpowiada.");
		add(RespondCodes.ERROR_CLIENT_NOT_ENABLED, "The client is not initialized.", "Klient nie został zainicjowany.");
		add(RespondCodes.ERROR_REQUEST_VALIDATION_FAILED, "The request failed validation.", "Żądanie nie przeszło weryfikacji.");
		add(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND, "The ad network was not found.", "Nie znaleziono sieci reklamowej.");
		add(RespondCodes.ERROR_INVALID_APPLICATION, "The application is invalid.", "Nieprawidłowa aplikacja.");
		add(RespondCodes.ERROR_INVALID_VERSION, "The application version is invalid or out of date.", "Wersja aplikacji jest nieprawidłowa lub nieaktualna.");
		add(RespondCodes.ERROR_DEVICE_ALREADY_LISTED, "The device is already listed.", "Urządzenie jest już na liście.");
		add(RespondCodes.ERROR_NO_MIGRATION, "There is no device change to enable.", "Brak zmiany urządzenia do zatwierdzenia.");
		add(RespondCodes.ERROR_INVALID_USER, "The user is invalid.", "Nieprawidłowy użytkownik.");
		add(RespondCodes.ERROR_INVALID_USER_DATA, "The user data is invalid.", "Nieprawidłowe dane użytkownika.");
		add(RespondCodes.ERROR_USER_NOT_FOUND, "The user was not found.", "Nie znaleziono użytkownika.");
		add(RespondCodes.ERROR_USER_INVALID_ID, "The user id is invalid.", "Nieprawidłowy identyfikator użytkownika.");
		add(RespondCodes.ERROR_USER_INVALID_NAME, "The user name is invalid.", "Nieprawidłowe imię i nazwisko użytkownika.");
		add(RespondCodes.ERROR_USER_INVALID_EMAIL, "The e-mail address is invalid.", "Nieprawidłowy adres e-mail.");
		add(RespondCodes.ERROR_USER_INVALID_PASSWORD, "The password is invalid.", "Nieprawidłowe hasło.");
		add(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER, "The phone number is invalid.", "Nieprawidłowy numer telefonu.");
		add(RespondCodes.ERROR_USER_CURRENT_PASSWORD_MISMATCH, "The current password does not match.", "Obecne hasło się nie zgadza.");
		add(RespondCodes.ERROR_USER_UNDER_GIVEN_EMAIL_ALREADY_REGISTERED, "A user with this e-mail address is already registered.", "Użytkownik z tym adresem e-mail jest już zarejestrowany.");
		add(RespondCodes.ERROR_USER_UNDER_GIVEN_MAC_ALREADY_REGISTERED, "A user with this MAC address is already registered.", "Użytkownik z tym adresem MAC jest już zarejestrowany.");
		add(RespondCodes.ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED, "A user with this phone number is already registered.", "Użytkownik z tym numerem telefonu jest już zarejestrowany.");
		add(RespondCodes.ERROR_USER_WITH_GIVEN_ID_NOT_FOUND, "No user with this id was found.", "Nie znaleziono użytkownika o tym identyfikatorze.");
		add(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND, "The password is wrong.", "Hasło jest błędne.");
		add(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND, "No user with this phone number was found.", "Nie znaleziono użytkownika o tym numerze telefonu.");
		add(RespondCodes.ERROR_INVALID_WALLET_DATA, "The wallet data is invalid.", "Nieprawidłowe dane portfela.");
		add(RespondCodes.ERROR_INVALID_WALLET_PAYOUT_CARRIER, "There is no payout carrier for this wallet.", "Brak operatora wypłaty dla tego portfela.");
		add(RespondCodes.ERROR_INVALID_WALLET_PAYOUT_OFFER, "The payout offer is invalid.", "Nieprawidłowa oferta wypłaty.");
		add(RespondCodes.ERROR_INSUFFICIENT_WALLET_BALANCE, "The wallet balance is too low.", "Saldo portfela jest zbyt niskie.");
		add(RespondCodes.ERROR_INSUFFICIENT_AMOUNT_FOR_PAYOUT, "The amount is too low for a payout.", "Kwota jest zbyt niska do wypłaty.");
		add(RespondCodes.ERROR_MINIMAL_GEO_PAYOUT_VALUE, "The payout is below the minimal value for this country.", "Wypłata jest niższa niż minimalna wartość dla tego kraju.");
		add(RespondCodes.ERROR_INVITATION_ALREADY_SENT_TO_THIS_USER, "An invitation was already sent to this user.", "Zaproszenie zostało już wysłane do tego użytkownika.");
		add(RespondCodes.ERROR_INVITED_USER_ALREADY_REGISTERED, "The invited user is already registered.", "Zaproszony użytkownik jest już zarejestrowany.");
		add(RespondCodes.ERROR_EXCEEDED_TOTAL_NUMBER_OF_ALLOWED_REFERRAL_INVITATIONS, "The number of allowed invitations has been exceeded.", "Przekroczono dozwoloną liczbę zaproszeń.");
		add(RespondCodes.ERROR_OFFER_NOT_FOUND, "No offer was found.", "Nie znaleziono oferty.");
		add(RespondCodes.ERROR_OFFER_INVALID_ID, "The offer id is invalid.", "Nieprawidłowy identyfikator oferty.");
		add(RespondCodes.ERROR_OFFER_INVALID_URL, "The offer URL is invalid.", "Nieprawidłowy adres URL oferty.");
		add(RespondCodes.ERROR_OFFER_INVALID_UA, "The user agent is invalid.", "Nieprawidłowy identyfikator przeglądarki (UA).");
		add(RespondCodes.ERROR_OFFER_INVALID_IDFA, "The IDFA is invalid.", "Nieprawidłowy identyfikator IDFA.");
		add(RespondCodes.ERROR_OFFER_INVALID_GAID, "The GAID is invalid.", "Nieprawidłowy identyfikator GAID.");
		add(RespondCodes.ERROR_OFFER_INVALID_ADVERTISING_ID, "The advertising id is invalid.", "Nieprawidłowy identyfikator reklamowy.");
		add(RespondCodes.ERROR_OFFER_INVALID_AD_PROVIDER, "The ad provider is invalid.", "Nieprawidłowy dostawca reklam.");
		add(RespondCodes.ERROR_OFFER_INVALID_AFFILIATE_ID, "The affiliate id is invalid.", "Nieprawidłowy identyfikator partnera.");
		add(RespondCodes.ERROR_OFFER_INVALID_DEVICE_ID, "The device id is invalid.", "Nieprawidłowy identyfikator urządzenia.");
		add(RespondCodes.ERROR_OFFER_INVALID_DEVICE_TYPE, "The device type is invalid.", "Nieprawidłowy typ urządzenia.");
		add(RespondCodes.ERROR_OFFER_INVALID_PHONE_ID, "The phone id is invalid.", "Nieprawidłowy identyfikator telefonu.");
		add(RespondCodes.ERROR_OFFER_INVALID_SOURCE_ID, "The offer source id is invalid.", "Nieprawidłowy identyfikator źródła oferty.");
		add(RespondCodes.ERROR_OFFER_INVALID_INTERNAL_NETWORK_ID, "The internal network id is invalid.", "Nieprawidłowy wewnętrzny identyfikator sieci.");
		add(RespondCodes.ERROR_OFFER_INVALID_PAYOUT_CURRENCY, "The payout currency is invalid.", "Nieprawidłowa waluta wypłaty.");
		add(RespondCodes.ERROR_OFFER_INVALID_REWARD_CURRENCY, "The reward currency is invalid.", "Nieprawidłowa waluta nagrody.");
		add(RespondCodes.ERROR_OFFER_INVALID_REWARD_TYPE, "The reward type is invalid.", "Nieprawidłowy typ nagrody.");
		add(RespondCodes.ERROR_REPORT_INVALID_ERROR_MESSAGE, "The error message is invalid.", "Nieprawidłowy komunikat błędu.");
		add(RespondCodes.ERROR_REPORT_INVALID_ERROR_ACTION, "The error action is invalid.", "Nieprawidłowa czynność błędu.");
		add(RespondCodes.ERROR_REPORT_INVALID_ERROR_DESCRIPTION, "The error description is invalid.", "Nieprawidłowy opis błędu.");
		add(RespondCodes.ERROR_REPORT_INVALID_ERROR_CATEGORY, "The error category is invalid.", "Nieprawidłowa kategoria błędu.");
	}

	private void add(RespondCodes code, String englishMessage, String polishMessage) {
		english.put(code, englishMessage);
		polish.put(code, polishMessage);
	}

	/**
	 * Returns the message for a respond code.
	 * 
	 * @param languageCode "EN" or "PL"
	 * @param code the respond code; null (a server code the service did not recognise) gives the
	 *        unknown error message
	 * @return String
	 */
	public String getCode(String languageCode, RespondCodes code) {
		if (code == null) {
			code = RespondCodes.ERROR_UNKNOWN_ERROR;
		}
		if ("PL".equals(languageCode)) {
			return polish.get(code);
		}
		return english.get(code);
	}

}
