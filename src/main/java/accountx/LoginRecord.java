package accountx;

/**
 * Pairs a typed phone number with a CountryCode. Both are fixed at construction and may be null.
 */
public class LoginRecord
{
    private String phone;
    private CountryCode country;

    public LoginRecord(String phone, CountryCode country) {
        this.phone = phone;
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public CountryCode getCountry() {
        return country;
    }
}
