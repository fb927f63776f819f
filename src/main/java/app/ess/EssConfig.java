package app.ess;

/**
 * Signing parameters: SignplySDKLauncher.buildSignConfig fills them, the sign runnables adjust the
 * widget's place, and ESSAPI.sign hands them to the engine.
 */
public class EssConfig {
    // Engine session (ESSAPI.sign): licence text and the base64 INI configuration
    public String license;
    public String confB64;

    // Eco-biometric component (EcoBioConfMod)
    public int toolBioType;
    public int toolBioColor;
    public int km1;
    public int km2;
    public int km3;
    public boolean scrollBar;
    public String voice;
    public String moreK;
    public String permuted;
    public boolean orientacion;
    public String image;
    public String codigoReferencia;
    public String url;
    public String checkboxHash;
    public boolean showPage;

    // Empty signature field (EnableEmptySig)
    public boolean emptySigLayer;
    public boolean emptySigVisible;
    public String emptySigParams;

    // Signature (EcoBioSignF)
    public String aliasCert;
    public String numSerie;
    public String urlTSA;
    public String hashPoliza;
    public String siExtension;
    public String ocspCert;
    public String poliza;
    public String location;
    public String nombreFirma;
    public String password;
    public String pathConf;
    public String dsv;
    public boolean invisible;
    public boolean visible;
    public int page;
    public int rotate;
    public String signatureLabel;
    public boolean timeStamp;
    public boolean isLTV;

    // Document, signer and certificate
    public String filePath;
    public String author;
    public String contact;
    public String contactPrefix;
    public String reason;
    public String digestInfo;
    public String encKeyB64;
    public String signCertP12B64;
    public String signCertPassword;
    public String ocspUrl;
    public String ocspCertPath;
    public String caCertPath;
    public String signatureProfile;
    public boolean showDate;
    public boolean appendSignature;
    public boolean compactMode;
    public boolean embedFonts;

    // Signature appearance and biometric data
    public String signatureImageB64;
    public String biometricData;
    public String customTextXml;
    public int appearanceType;
    public int rotation;

    // Time stamp server
    public boolean tspActivate;
    public String tspUrl;
    public String tspUser;
    public String tspPassword;
    public boolean embedTsaCert;

    // Widget: field, position and size
    public boolean isFieldWidget;
    public boolean isFieldWidgetFallback;
    public boolean useFieldName;
    public boolean signInField;
    public String fieldName;
    public int posX;
    public int posY;
    public int widgetWidth;
    public int widgetHeight;
    public int x;
    public int y;
    public int width;
    public int height;
}
