package Common;

/**
 * A registration of a code and the customer's contact details
 */
public class TEPReg
{
    public String code;
    public String email;
    public String name;
    public String lastname;
    public String phone;
    //The update form has no postal code: an update's CSV row leaves it empty
    public String postalcode = "";
    public boolean optin;
}
