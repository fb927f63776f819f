package ESS;

import app.ess.EssConfig;
import app.ess.EssResult;
import app.ess.LicenseCertificate;

import android.content.Context;
import android.util.Log;

import com.symedor.signplysdk.R;

public class ESSAPI {

    // Carga la libreria nativa 'ESS'
    static {
        // This runs once when the class is initialised, before any native method of this class can
        // be invoked. If the library cannot be loaded, the class fails to initialise with an
        // UnsatisfiedLinkError.
        System.loadLibrary("ESS");
    }

    /**
     * Encripta o desencripta datos usando el SDK de ESS.
     *
     * Flujo:
     * 1. InitCriticalJob() - Se inicializa el elemento criptografico para la operacion critica.
     * 2. ActivateSimple() - Se activa la API proporcionando la clave de licencia.
     * 3. ADencriptar() - Cifra o descifra los datos.
     * 4. FreeActivate() - Se desactiva la API.
     * 5. FinishCriticalJob() - Se libera el elemento criptografico de la operacion critica.
     *
     * @param ctx Contexto de la aplicacion
     * @param licenseKey Clave de licencia de ESS
     * @param data   Hex del fichero o valor a cifrar
     * @param hex    Indica si se cifra (true) o descifra (false)
     * @return EssResult con estado OK o mensaje de error (si KO)
     */
    public static EssResult encryptWithKey(Context ctx, String licenseKey, String secretKey, String data, String toAES, boolean hex) {
        // hex selects the direction: true encrypts and false decrypts. Here it is used only for
        // logging, and the same flag is passed to the native call as its hexResult argument.
        String accion = hex ? "cifrado" : "descifrado";
        EssResult result;
        try {
            Log.d("ESSAPI", "-> encrypt() -> " + accion);

            // 1) Inicializar el elemento criptografico
            int init = InitCriticalJob();

            Log.d("ESSAPI", "InitCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            // InitCriticalJob and FinishCriticalJob report success as 1, while the other calls use
            // 0. Returning here still runs the finally block, so FreeActivate and
            // FinishCriticalJob execute even when initialisation failed.
            if (init != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_InitCriticalJob), init));
            }

            // 2) Activar modo simple (se adjunta el numero de licencia)
            int privado = ActivateSimple(licenseKey, null, true);

            Log.d("ESSAPI", "ActivateSimple()");

            if (privado != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_initialization), privado));
            }

            // 3) Encriptar/Desencriptar con clave
            int encrypt = ADencriptar(secretKey, data, toAES, hex);

            Log.d("ESSAPI", "ADencriptar()");

            if (encrypt != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_ADencriptar), encrypt));
            }

            Log.d("ESSAPI", "EXIT OK");
            // The result carries only the status. No output is read through RGETM on this path,
            // unlike encryptString.
            result = new EssResult(0);

        } catch (Exception e) {
            // Only Exception is caught. If getMessage() returns null, the message ends in "null".
            // The finally block below still runs and may replace this result.
            result = failure("[encrypt] EXCEPTION: " + e.getMessage());
        } finally {
            // 4) Desactivar y liberar el elemento critico
            FreeActivate();

            Log.d("ESSAPI", "FreeActivate()");

            int finish = FinishCriticalJob();

            Log.d("ESSAPI", "FinishCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            // This return inside finally overrides whatever the try block returned or threw. A
            // failing FinishCriticalJob replaces an earlier failure message, a success result, or
            // a pending exception with its own error.
            if (finish != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_FinishCriticalJob), finish));
            }
        }
        return result;
    }

    /**
     * Flujo para encriptar o desencriptar en formato String
     *
     * @param ctx Contexto de la app
     * @param licenseKey Clave de licencia ESS
     * @param hexSecretKey Clave privada en hexadecimal (hex)
     * @param plainText Texto a encriptar / desencriptar
     * @param hex Indica si se encripta (true) o desencripta (false)
     * @return EssResult con el resultado cifrado/desencriptado
     */
    public static EssResult encryptString(Context ctx, String licenseKey, String hexSecretKey, String plainText, boolean hex) {
        // As in encryptWithKey, hex is true for encryption and false for decryption, and the flag
        // is also passed as hexResult.
        String accion = hex ? "cifrado" : "descifrado";
        EssResult result ;

        try {
            Log.d("ESSAPI", "-> encrypt() -> " + accion);

            // 1) Inicializar el elemento criptografico
            int init = InitCriticalJob();

            Log.d("ESSAPI", "InitCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            if (init != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_InitCriticalJob), init));
            }

            // 2) Activar modo simple (se adjunta el numero de licencia)
            int privado = ActivateSimple(licenseKey, null, true);

            Log.d("ESSAPI", "ActivateSimple()");

            if (privado != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_initialization), privado));
            }

            // 3) Encriptar/Desencriptar en formato String
            int encrypt = ADencriptarStr(hexSecretKey, plainText, hex);

            Log.d("ESSAPI", "ADencriptarStr()");

            if (encrypt != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_ADencriptar), encrypt));
            }

            // RGETM returns the output of the last encryption, so it is read after ADencriptarStr
            // succeeded and before FreeActivate runs in finally. The output is carried in
            // result.text.
            String encryptedData = RGETM();
            result = new EssResult(0);
            result.text = encryptedData;

            Log.d("ESSAPI", "EXIT OK");

        } catch (Exception e) {
            // This return is overridden by the finally block if FinishCriticalJob does not return
            // 1.
            return failure("[encrypt] EXCEPTION: " + e.getMessage());
        } finally {
            // 4) Cerrar SDK
            FreeActivate();

            Log.d("ESSAPI", "FreeActivate()");

            int finish = FinishCriticalJob();

            Log.d("ESSAPI", "FinishCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            // This return in finally takes precedence over the try and catch returns. A
            // FinishCriticalJob error hides any earlier result or exception message.
            if (finish != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_FinishCriticalJob), finish));
            }
        }
        return result;
    }

    /**
     * Ejecuta todo el FLUJO DE FIRMA.
     *
     * Flujo:
     * 1. InitCriticalJob() -> Inicializa el entorno criptografico critico
     * 2. Activate() -> Activa la licencia del SDK
     * 3. LoadConfB64() -> Carga la configuracion del motor desde un INI en Base64
     * 4. QueryActivate() -> Verifica que la licencia esta activa
     * 5. EcoBioConfMod() -> Aplica parametros de configuracion eco-biometrica
     * 6. SetPAdES() -> Fija las propiedades PAdES de la firma
     * 7. EnableEmptySig() (opcional) -> Deja preparado el espacio para firma vacia
     * 8. EcoBioSignF() -> Ejecuta la firma
     * 9. Liberar recursos (FreeActivate + FinishCriticalJob)
     *
     * @param c Parametros para la firma
     * @return EssResult con estado (OK/KO) + mensajes
     */
    public static EssResult sign(Context ctx, EssConfig c) {
        // Steps run in a fixed order and each one stops the flow on failure. Cleanup in finally
        // always follows, whichever step returned.
        try {
            Log.d("ESSAPI", "-> signF()");

            // 1) Inicializar el elemento criptografico
            int init = InitCriticalJob();

            Log.d("ESSAPI", "InitCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            if (init != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_InitCriticalJob), init));
            }

            // 2) Activar (privado=true)
            int privado = Activate(c.license, "", "", "", true);

            Log.d("ESSAPI", "Activate()");

            if (privado != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_initialization), privado));
            }

            // 3) Cargar configuracion base64 en formato .ini
            int ini = LoadConfB64(c.confB64);

            Log.d("ESSAPI", "LoadConfB64()");

            if (ini != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_initialization_ini), ini));
            }

            // 4) Comprobar licencia
            int licence = QueryActivate();

            Log.d("ESSAPI", "QueryActivate()");

            // Success here is the code 504, not 0. Any other value, including 0, aborts the
            // signing as a licence error.
            if (licence != 504) {
                return failure(describeError(ctx.getString(R.string.ESS_error_license), licence));
            }

            // 5) Aplicar parametros de configuracion eco-biometrica
            int conf = EcoBioConfMod(
                    c.toolBioType,
                    c.toolBioColor,
                    c.km1,
                    c.km2,
                    c.km3,
                    c.scrollBar,
                    c.voice,
                    c.moreK,
                    c.permuted,
                    c.orientacion,
                    c.image,
                    c.codigoReferencia,
                    c.url,
                    c.checkboxHash,
                    c.showPage
            );

            Log.d("ESSAPI", "EcoBioConfMod()");

            if (conf != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_signature_configuration_parameters), conf));
            }

            // 6) Definir propiedades PAdES
            SetPAdES(3, 1);

            Log.d("ESSAPI", "SetPAdES()");

            // 7) Empty signature (opcional)
            if (c.emptySigLayer && c.emptySigParams != null && !c.emptySigParams.isEmpty()) {
                int sigempty = EnableEmptySig(c.emptySigLayer, c.emptySigVisible, c.emptySigParams);

                Log.d("ESSAPI", "EnableEmptySig()");

                // Only -777 aborts the flow. Other negative codes are logged with the EGET
                // description and signing continues, as do non-negative codes.
                if (sigempty == -777) {
                    return failure(describeError(ctx.getString(R.string.ESS_error_getEmptySigParams),sigempty));
                }else
                if (sigempty < 0) {
                    String egetErr = EGET(true);
                    Log.e("ERROR SIGNING EGET", egetErr);
                }
            }

            // 8) Ejecutar firma
            int firma = EcoBioSignF(
                    c.aliasCert,
                    c.numSerie,
                    c.urlTSA,
                    c.hashPoliza,
                    c.siExtension,
                    c.ocspCert,
                    c.poliza,
                    c.location,
                    c.nombreFirma,
                    c.password,
                    c.pathConf,
                    c.dsv,
                    c.invisible,
                    c.visible,
                    c.page,
                    c.rotate,
                    c.signatureLabel,
                    c.timeStamp,
                    c.isLTV
            );

            Log.d("ESSAPI", "EcoBioSignF()");

            // These two certificate codes return a fixed message without calling EGET. For other
            // negative codes the EGET text is appended, e.g. "EGET -5:<description>".
            if (firma == -66610) { // errores con certificado
                Log.e("ERROR SIGNING CERT", "" + firma);
                return failure("EGET " + firma + ":Certificate error");
            } else if (firma == -66601) {
                Log.e("ERROR CERT KEY", "" + firma);
                return failure("EGET " + firma + ":Cert key error");
            } else if (firma < 0) {
                Log.e("ERROR SIGNING", "" + firma);
                // EGET returns the description of the last error. It is read here, right after the
                // failed signing call and before the finally cleanup runs.
                String egetErr = EGET(true);
                Log.e("ERROR SIGNING EGET", "EGET: " + egetErr);
                return failure("EGET " + firma + ":" + egetErr);
            } else if (firma != 0) {
                return failure(describeError(ctx.getString(R.string.ESS_error_signed), firma));
            }
            Log.d("ESSAPI", "EXIT OK");
            // The status 0 marks success, and both message fields are left null.
            return new EssResult(0, null, null);

        } catch (Exception e) {
            return failure("[signF] EXCEPTION: " + e.getMessage());
        } finally {
            // 9) Liberar recursos: desactivar y liberar el elemento critico
            FreeActivate();

            Log.d("ESSAPI", "FreeActivate()");

            int free2 = FinishCriticalJob();

            Log.d("ESSAPI", "FinishCriticalJob()");

            String certificate = LicenseCertificate.certificatePem;
            // Because this returns from finally, a FinishCriticalJob failure replaces any result
            // from the try or catch, including a successful signature.
            if (free2 != 1) {
                return failure(describeError(ctx.getString(R.string.ESS_error_FinishCriticalJob), free2));
            }
        }
    }

    // ===== Helpers =====

    public static EssResult failure(String msg) {
        // Every failure built here carries the status -1. The native error code survives only
        // inside the message text.
        Log.d("ESSAPI", "EXIT KO: " + msg);
        return new EssResult(-1, msg);
    }

    public static String describeError(String prefix, int code) {
        String certificate = LicenseCertificate.certificatePem;
        // Formats "prefix: code", e.g. prefix "Init error" and code -3 give "Init error: -3".
        return prefix + ": " + code;
    }

    /**
     * Devuelve la descripcion del ultimo error.
     */
    public static native String EGET(Boolean t);

    /**
     * Inicializa el elemento criptografico para la operacion critica.
     * @return 1 si todo va bien. Otro valor si error;
     */
    public static native int InitCriticalJob();

    /**
     * Solicita la activacion de la API con los datos dados.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int Activate(String license, String userName, String Password, String version, boolean privado);

    /**
     * Solicita la activacion de la API con la clave de licencia.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int ActivateSimple(String userName, String license, boolean privado);

    /**
     * Desactiva la API anteriormente activada
     */
    public static native int FreeActivate();

    /**
     * Libera el elemento criptografico de la operacion critica.
     * @return 1 si todo va bien. Otro valor si error.
     */
    public static native int FinishCriticalJob();

    /**
     * Encripta o desencripta un fichero.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int ADencriptar(String pwHex, String fileHex, String toAes, boolean hexResult);

     /**
     * Encripta o desencripta un string.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int ADencriptarStr(String pwHex, String dataHex, boolean hexResult);

    /**
     * Función para configurar los parámetros cargados desde un fichero ini en formato Base64
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int LoadConfB64(String pwHex);

    /**
     * Función para modificar en la configuración los parametros para configurar el componente eco-biometrico.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int EcoBioConfMod(int toolBioType, int toolBioColor, int km1, int km2, int km3, boolean scrollBar,
                                                String voice, String moreK, String permuted, boolean orientacion,
                                                String image, String CodigoReferencia, String URL, String checkboxHash, boolean showPage);

    /**
     * Query a program for information about its activation
     * @return 504 si la licencia esta activa.
     */
    public static native int QueryActivate();

    /**
     * Devuelve el resultado de la ultima operacion de cifrado.
     */
    public static native String RGETM();

    /**
     * Firma el documento con los parametros dados.
     * @param aliasCert Alias para encontrar el certificado a usar en firma.
     * @param numSerie Numero de licencia.
     * @param location Ubicacion de la firma.
     * @param pw Clave privada de la firma.
     * @param page Pagina que contiene el sello de firma en un PDF.
     * @param rotate Rotacion de la firma.
     * @return 0 si todo va bien. Otro valor si error.
     */
    public static native int EcoBioSignF(String aliasCert, String numSerie, String urlTSA, String hashPoliza, String SIExtension,
                                                String ocspGCert, String poliza,String location, String nombreFirma,
                                                String pw, String PathConf, String dsv, boolean invisible,
                                                boolean visible, int page, int rotate, String signatureLabel, boolean timeStamp,
                                                boolean isLTV);

    /**
     * Fija las propiedades PAdES de la firma.
     */
    public static native int SetPAdES(int signatureType, int subFilter);

    /**
     * Establecer un hueco en el pdf para insertar la firma.
     * @param bvisible TRUE visible/FALSE invisible.
     * @param ParamsEmptySignature Parametros del hueco de firma.
     * @return Valor negativo si error.
     */
    public static native int EnableEmptySig(boolean Layer, boolean bvisible, String ParamsEmptySignature);

}
