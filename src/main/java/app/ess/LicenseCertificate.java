/*
 * Holds one certificate as PEM text in a single public static string, built once at class
 * initialization by joining literal lines. The class has no methods, so callers read the field
 * directly.
 */
package app.ess;

/**
 * No constructor is declared, so Java supplies a public no-argument one, although nothing needs an
 * instance to reach the static field.
 */
public class LicenseCertificate {

    /**
     * Each base64 body line after the BEGIN marker starts with eight spaces and ends in a newline,
     * and the END marker has no trailing newline. Any consumer that decodes the body must
     * therefore strip or skip that leading whitespace. The field is static but not final, so any
     * code can replace the text at run time, and readers get whatever was assigned last.
     */
    public static String certificatePem =
            "-----BEGIN CERTIFICATE-----\n" +
                    "        MIIE2TCCA8GgAwIBAgIGMjk3MjY1MA0GCSqGSIb3DQEBDQUAMIGZMQswCQYDVQQG\n" +
                    "        EwJFUzESMBAGA1UECBMJR3VpcHV6a29hMRYwFAYDVQQHEw1TYW4gU2ViYXN0aeFu\n" +
                    "        MSAwHgYDVQQKExdFZGF0YWxpYSBEYXRhIFNvbHV0aW9uczEMMAoGA1UECxMDRVNT\n" +
                    "        MQwwCgYDVQQDEwNFU1MxIDAeBgkqhkiG9w0BCQETEWluZm9AZWRhdGFsaWEuY29t\n" +
                    "        MCAXDTE5MDMwMzEwMDkxNloYDzIwNTAxMjMxMTYzNTM5WjB6MTgwNgYDVQQKEy9M\n" +
                    "        SUNFTkNJQSBDSUZSQURPIFBBUkEgRURBVEFMSUEgUFJPSElCSURPIFNVIFVTTzE+\n" +
                    "        MDwGCSqGSIb3DQEJARMvTElDRU5DSUEgQ0lGUkFETyBQQVJBIEVEQVRBTElBIFBS\n" +
                    "        T0hJQklETyBTVSBVU08wggEiMA0GCSqGSIb3DQEBDQUAA4IBDwAwggEKAoIBAQCl\n" +
                    "        BnQxiFTKkE7NdrLa9Ml577oTjGgQEpuxy3dmzmJohR2CYq4N+Iym9vJ2fVF0LSU1\n" +
                    "        56dDu2WunY3HL6nD7B9Dne03C3OUCr3GIBNPmZzdinPA/RQPBqcARBYCBwUNQFUh\n" +
                    "        rRwuv2yu8KEpCioVOhkc2ZWTBZdUgRLtVvb46KM9WFyJ8RuiteeR0221vq9onQ6Y\n" +
                    "        DTnWgHfYVFzMVBQVIp9lqaLf9ouNQwbNvnThj4573bH1Dzv4vyreRkOzSqyg2PdO\n" +
                    "        0962FoBbWHjeX0onohyj8rzss/lfAjI+BPvjqv6+lgAmysRNAWWX6B4CilTUGsVq\n" +
                    "        o4f5b+tSk08U2wbl2DaFAgMBAAGjggFBMIIBPTBCBgxMaWNlbmNpYUFQWgABAf8E\n" +
                    "        L0xJQ0VOQ0lBIENJRlJBRE8gUEFSQSBFREFUQUxJQSBQUk9ISUJJRE8gU1UgVVNP\n" +
                    "        MEIGDExpY2VuY2lhQVBaAQEB/wQvTElDRU5DSUEgQ0lGUkFETyBQQVJBIEVEQVRB\n" +
                    "        TElBIFBST0hJQklETyBTVSBVU08wEwYMTGljZW5jaWFBUFoCAQH/BAAwFwYMTGlj\n" +
                    "        ZW5jaWFBUFoDAQH/BARmdWxsMBUGDExpY2VuY2lhQVBaBQEB/wQCMzAwFAYMTGlj\n" +
                    "        ZW5jaWFBUFoEAQH/BAEAMBUGDExpY2VuY2lhQVBaBwEB/wQCMzAwFAYMTGljZW5j\n" +
                    "        aWFBUFoGAQH/BAEAMBUGDExpY2VuY2lhQVBaCQEB/wQCMzAwFAYMTGljZW5jaWFB\n" +
                    "        UFoIAQH/BAEAMA0GCSqGSIb3DQEBDQUAA4IBAQAGOc1hPQ/DDLGzCXEGem73nUuX\n" +
                    "        hfqqodTQ/2glwEl+LU/YWzgvZupguiUo5n/G3o0oNau/sGbh6ybeJZymc4rRLWid\n" +
                    "        AVRpEvYdMqg1Eky8w76OnLO3K/P52KfuVese63ilK6ojwi4oyqtIMaTAOVn4TxDV\n" +
                    "        90PYSIgvMYmO8azXuTLZ7BmN79H6s28j3wioUfq9pWFieDeDzI/Jm17vW6W3tMdS\n" +
                    "        lgwKMDbtGcBDWan0ZxFdYJN+yJcIZxAwPV/oIfurtv06JbiONIoGbTGZeYZl3bJY\n" +
                    "        omSJRnR6+FUIeMQTU5jf+XhpDBpN7luuOP8t+fNt6dmMDN32ORIUXMG983x4\n" +
                    "-----END CERTIFICATE-----";
}
