/*
 * Shared public static strings holding the web addresses for login/registration and enquiry
 * requests.
 */
package talderio;

public class Url {

    public static String POST_LOGIN_REGISTRATION = "https://portal.example/clientapi/";
    public static String POST_ENQUIRY = "https://portal.example/enquiry.php";
}
