/*
 * Bridges a Cordova "Sign" call to the Signply SDK's signing activity and returns the signed PDF's
 * path to JavaScript. execute stores the callback and hands the JSON argument to a thread-pool
 * task, which parses it into a SignRequest and checks that the file exists. It then builds
 * SignplySDKParams from the widget, header, TSP and certificate helpers and starts
 * SignplySDKLauncher for a result. onActivityResult later moves the signed file into the temporary
 * directory and answers through the callback stored by execute, so execute must run before the
 * activity returns.
 */
package com.obrovio.track.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.symedor.signplysdk.activity.SignplySDKLauncher;
import com.symedor.signplysdk.model.SignplySDKCertificate;
import com.symedor.signplysdk.model.SignplySDKCryptoModel;
import com.symedor.signplysdk.model.SignplySDKExtra;
import com.symedor.signplysdk.model.SignplySDKHeader;
import com.symedor.signplysdk.model.SignplySDKParams;
import com.symedor.signplysdk.model.SignplySDKTSP;
import com.symedor.signplysdk.model.SignplySDKWidget;
import com.symedor.signplysdk.model.SignplySDKWidgetCustomText;
import com.symedor.signplysdk.model.SignplySDKWidgetType;
import com.obrovio.core.globals.Global;
import com.obrovio.core.globals.Path;
import com.obrovio.core.managers.AMPLogManager;
import com.obrovio.core.plugins.BasePlugin;
import com.obrovio.core.util.FilesUtil;
import com.obrovio.utils.serializer.JsonHelper;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGSignPDFPlugin extends BasePlugin {

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result that
     * carries a different code.
     */
    private final int REQUEST_CODE_OPEN_DOCUMENT = 4555;
    private final String LICENSE_B64 = "YOUR_SIGNPLY_LICENSE_B64";
    private final String CERTIFICATE_B64 = "YOUR_SIGN_CERTIFICATE_P12_B64";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Kept in the inherited field because the signing result arrives later in
        // onActivityResult, which has no callback parameter of its own.
        this.callbackContext = callbackContext;

        Log.d("Plugin", action);

        try {

            // "Sign" is the only action handled; any other action returns false to Cordova.
            if ( action.equals("Sign")) {
                this.sign(action, args, callbackContext);
                return true;
            }

        } catch (Exception e) {
            // sign only schedules a background task, so this catch sees failures from scheduling,
            // not from parsing, which run() handles itself.
            error(callbackContext, action, e);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three outcomes are handled: OK carries the signed file, 1 (Activity.RESULT_FIRST_USER)
        // carries an SDK error, and CANCELED returns no result to the caller.
        if (requestCode == REQUEST_CODE_OPEN_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // The returned Uri's path is read as a file-system path; for example a Uri
                    // path of /data/x/out.pdf becomes File /data/x/out.pdf.
                    File file = new File(data.getData().getPath());

                    try {

                        // The temporary directory is created when it is missing, so the move
                        // target has a parent directory.
                        File temporaryDir = new File(Path.getTemporaryDir());
                        if (!temporaryDir.exists()) {
                            temporaryDir.mkdirs();
                        }

                        // The file keeps its name, so out.pdf is moved to <temporary dir>/out.pdf
                        // and that path is returned to JavaScript.
                        File to = new File(Path.getTemporaryDir(), file.getName());
                        FileUtils.moveFile(file, to);
                        SignResponse signResponse = new SignResponse(to.getPath());
                        sendSuccessResponse(callbackContext, signResponse);
                    } catch (Exception e) {
                        // On a failed move the signed source file is deleted and code 103 is
                        // reported.
                        file.delete();
                        sendErrorResponse(callbackContext, ResultCode.ErrorFileSigned.value);
                    }
                }
                else {
                    sendErrorResponse(callbackContext, ResultCode.ErrorFileSigned.value, "No se pudo firmar el documento");
                }
            } else if (resultCode == 1) {

                String error = "Se ha producido un error al firmar el documento";

                // An "error" extra from the SDK replaces the default message when present.
                if (data != null && data.getStringExtra("error") != null) {
                    error = data.getStringExtra("error");
                }

                sendErrorResponse(callbackContext, CommonError.GenericError.ordinal(), error);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                sendNoResult(callbackContext);
            }
        }
    }

    private void sign(String action, JSONArray args, CallbackContext callbackContext) {
        // Parsing and file checks run on Cordova's thread pool instead of the thread that called
        // execute.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {

                    if ( args.length() > 0 ) {
                        String params = args.getString(0);
                        JSONObject jsonObject = new JSONObject(params);

                        // Two argument shapes are accepted: the request object itself, or a
                        // wrapper {"params": {...}, "path": "..."} whose path lives outside
                        // params.
                        JSONObject jsonSignRequest = jsonObject.optJSONObject("params");

                        SignRequest signRequest;

                        if ( jsonSignRequest == null ) {
                            signRequest = JsonHelper.fromJson(params, SignRequest.class);
                        }
                        else {
                            signRequest = JsonHelper.fromJson(jsonSignRequest.toString(), SignRequest.class);
                            // In the wrapped form "path" is required; getString throws
                            // JSONException when it is missing, and run() reports it through
                            // error().
                            signRequest.setPath(jsonObject.getString("path"));
                        }

                        sign(callbackContext, signRequest);

                    } else {
                        sendInsuficientParams(callbackContext);
                    }

                } catch (Exception e) {
                    error(callbackContext, action, e);
                }
            }
        });
    }

    /**
     * Checks the request and the file before launching the SDK. A null request gives code 100, a
     * missing file gives 101, and a launch failure gives 102 and is logged.
     */
    private void sign(CallbackContext callbackContext, SignRequest signRequest) {
        if ( signRequest != null ) {

            File file = new File(signRequest.getPath());
            if ( file.exists() ) {

                Uri uri = FilesUtil.getUriForFile(getActivity().getApplicationContext(), file);

                // The SDK document name is the current epoch milliseconds plus ".pdf", for example
                // 1234.pdf.
                String documentName = System.currentTimeMillis() + ".pdf";

                // The certificate is built with an empty password.
                SignplySDKParams params = new SignplySDKParams(LICENSE_B64, uri, null, documentName, false, getSDKWidget(signRequest), getSignplySDKTSP(signRequest.getTsp()), getSDKHeader(signRequest), new SignplySDKExtra(), getSDKCertificate(CERTIFICATE_B64, ""), new SignplySDKCryptoModel());

                try {
                    openDocument(params);
                } catch ( Exception e ) {
                    sendErrorResponse(callbackContext, ResultCode.ErrorLoadFile.value);
                    AMPLogManager.error(Global.getStackTrace(e));
                }
            }
            else {
                sendErrorResponse(callbackContext,ResultCode.FileNotFound.value, "Fichero no encontrado");
            }
        }
        else {
            sendErrorResponse(ResultCode.InvalidRequest.value);
        }
    }

    private void openDocument(SignplySDKParams params) {

        // The params travel to SignplySDKLauncher as the "signplySDKParams" extra.
        Intent intent = new Intent(getActivity(), SignplySDKLauncher.class);
        intent.putExtra("signplySDKParams", params);

        cordova.startActivityForResult(this, intent, REQUEST_CODE_OPEN_DOCUMENT);
    }

    /**
     * When autoPosicionWidget is true, the page, X and Y values are used with the fixed type and
     * widgetType is ignored. Otherwise widgetType is an index into SignplySDKWidgetType.values();
     * 0 selects the first constant, and an index outside the array throws, which run() reports
     * through error().
     */
    private SignplySDKWidget getSDKWidget(SignRequest signRequest) {
        SignplySDKWidget sdkWidget = new SignplySDKWidget();

        if ( signRequest.isAutoPosicionWidget() ) { // Flag para selección de posición automática
            sdkWidget.setWidgetType(SignplySDKWidgetType.fixed);
            sdkWidget.setWidgetFixedPage(signRequest.getWidgetFixedPage());
            sdkWidget.setWidgetFixedX(signRequest.getWidgetFixedX());
            sdkWidget.setWidgetFixedY(signRequest.getWidgetFixedY());
        } else { // Tipo de widget indicado en la petición
            sdkWidget.setWidgetType(SignplySDKWidgetType.values()[signRequest.getWidgetType()]);
        }

        if ( signRequest.getWidgetFloatText() != null ) {
            sdkWidget.setWidgetFloatText(signRequest.getWidgetFloatText());
        }

        if ( signRequest.getWidgetFieldFieldname() != null ) {
            sdkWidget.setWidgetFieldFieldname(signRequest.getWidgetFieldFieldname());
        }

        // Zero or negative ratio, width and height, which are also the values when the JSON omits
        // them, leave those SDK settings unchanged.
        if ( signRequest.getWidgetManualRatio() > 0 ) {
            sdkWidget.setWidgetManualRatio(signRequest.getWidgetManualRatio());
        }

        if ( signRequest.getWidgetWidth() > 0 ) {
            sdkWidget.setWidgetWidth(signRequest.getWidgetWidth());
        }

        if ( signRequest.getWidgetHeight() > 0 ) {
            sdkWidget.setWidgetHeight(signRequest.getWidgetHeight());
        }

        // Gap offsets are always copied, so missing values become 0.
        sdkWidget.setWidgetFloatGapX(signRequest.getWidgetFloatGapX());
        sdkWidget.setWidgetFloatGapY(signRequest.getWidgetFloatGapY());

        // signedText wins over customTexts; a single signed text is always added with font size 6.
        if ( signRequest.getSignedText() != null ) { // Texto único
            sdkWidget.getWidgetCustomText().add(new SignplySDKWidgetCustomText(signRequest.getSignedText(),6));
        } // Texto múltiple
        else if ( signRequest.getCustomTexts() != null ){
            for ( CustomText customText : signRequest.getCustomTexts() ) {
                sdkWidget.getWidgetCustomText().add(new SignplySDKWidgetCustomText(customText.getText(), customText.getFontSize()));
            }
        }

        return sdkWidget;
    }

    /**
     * Null request fields leave the matching header fields unset.
     */
    private SignplySDKHeader getSDKHeader(SignRequest signRequest) {
        SignplySDKHeader sdkHeader = new SignplySDKHeader();

        if ( signRequest.getAuthor() != null ) {
           sdkHeader.setAuthor(signRequest.getAuthor());
        }

        if ( signRequest.getContact() != null ) {
            sdkHeader.setContact(signRequest.getContact());
        }

        if ( signRequest.getLocation() != null ) {
            sdkHeader.setLocation(signRequest.getLocation());
        }

        if ( signRequest.getReason() != null ) {
            sdkHeader.setReason(signRequest.getReason());
        }

        return sdkHeader;
    }

    /**
     * With a null or empty certificate the returned object carries no certificate data or
     * password.
     */
    private SignplySDKCertificate getSDKCertificate(String certificate, String password) {
        SignplySDKCertificate sdkCertificate = new SignplySDKCertificate();

        if ( !TextUtils.isEmpty(certificate) ) {
            sdkCertificate.setSignCertP12B64(certificate);
            sdkCertificate.setSignCertPassword(password);
        }

        return sdkCertificate;
    }

    /**
     * A null tsp yields a default SignplySDKTSP with nothing set.
     */
    private SignplySDKTSP getSignplySDKTSP(SignTSP tsp) {

        SignplySDKTSP sdktsp = new SignplySDKTSP();

        if ( tsp != null ) {
            sdktsp.setTspActivate(tsp.isActivate());
            sdktsp.setTspURL(tsp.getUrl());
            sdktsp.setTspUser(tsp.getUser());
            sdktsp.setTspPasswordB64(tsp.getB64Pass());
        }

        return sdktsp;
    }

    /**
     * Numeric error codes sent to JavaScript; each constant carries its number in value, not its
     * ordinal.
     */
    private enum ResultCode {

        InvalidRequest(100),
        FileNotFound(101),
        ErrorLoadFile(102),
        ErrorFileSigned(103),
        InvalidBase64(104);

        private int value;

        ResultCode(int value) {
            this.value = value;
        }
    }

    /**
     * A JSONException while serialising the response is turned into a generic error carrying the
     * exception message.
     */
    private void sendSuccessResponse(CallbackContext callbackContext, SignResponse signResponse) {

        try {
            callbackContext.success(getJsonObject(signResponse));
        } catch (JSONException e) {
            sendErrorResponse(callbackContext, CommonError.GenericError.ordinal(), e.getMessage());
        }
    }

    /**
     * Deserialised by JsonHelper from the request JSON. Fields missing in the JSON keep Java
     * defaults (null, 0, false), which the builder methods treat as not set.
     */
    private class SignRequest {
        private String path;
        private String author;
        private String reason;
        private String contact;
        private String location;
        private int widgetType;
        private String widgetFloatText;

        private String widgetFieldFieldname;
        private float widgetManualRatio;
        /**
         * The alternate keys let callers send widgetPage, widgetX, widgetY, widgetAncho or
         * widgetAlto in place of the primary names.
         */
        @SerializedName(alternate = { "widgetPage" }, value = "widgetFixedPage") private int widgetFixedPage;
        @SerializedName(alternate = { "widgetX" }, value = "widgetFixedX") private int widgetFixedX;
        @SerializedName(alternate = { "widgetY" }, value = "widgetFixedY") private int widgetFixedY;
        private int widgetFloatGapX;
        private int widgetFloatGapY;

        @SerializedName(alternate = { "widgetAncho" }, value = "widgetWidth") private int widgetWidth;

        private CustomText[] customTexts;
        private SignTSP tsp;

        public String getPath() {
            return path;
        }

        /**
         * Used only for the wrapped argument form, where the path arrives outside the params
         * object.
         */
        public void setPath(String path) {
            this.path = path;
        }

        private boolean autoPosicionWidget;
        private String signedText;

        @SerializedName(alternate = { "widgetAlto" }, value = "widgetHeight")
        private int widgetHeight;

        public String getAuthor() {
            return author;
        }

        public String getReason() {
            return reason;
        }

        public String getContact() {
            return contact;
        }

        public String getLocation() {
            return location;
        }

        public int getWidgetType() {
            return widgetType;
        }

        public String getWidgetFloatText() {
            return widgetFloatText;
        }

        public String getWidgetFieldFieldname() {
            return widgetFieldFieldname;
        }

        public float getWidgetManualRatio() {
            return widgetManualRatio;
        }

        public int getWidgetFixedPage() {
            return widgetFixedPage;
        }

        public int getWidgetFixedX() {
            return widgetFixedX;
        }

        public int getWidgetFixedY() {
            return widgetFixedY;
        }

        public int getWidgetFloatGapX() {
            return widgetFloatGapX;
        }

        public int getWidgetFloatGapY() {
            return widgetFloatGapY;
        }

        public int getWidgetWidth() {
            return widgetWidth;
        }

        public int getWidgetHeight() {
            return widgetHeight;
        }

        public CustomText[] getCustomTexts() {
            return customTexts;
        }

        public SignTSP getTsp() {
            return tsp;
        }

        public boolean isAutoPosicionWidget() {
            return autoPosicionWidget;
        }

        public String getSignedText() {
            return signedText;
        }
    }

    /**
     * Time-stamp server settings copied field by field into SignplySDKTSP; b64Pass is passed
     * through as the SDK's base64 password.
     */
    private class SignTSP {
        private boolean activate;
        private String url;
        private String user;
        private String b64Pass;

        public boolean isActivate() {
            return activate;
        }

        public String getUrl() {
            return url;
        }

        public String getUser() {
            return user;
        }

        public String getB64Pass() {
            return b64Pass;
        }
    }

    /**
     * One line of widget text with its own font size, used only when signedText is null.
     */
    private class CustomText {
        private String text;
        private int fontSize;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }
    }

    /**
     * Serialised by getJsonObject as the success payload holding the path of the moved signed
     * file.
     */
    private class SignResponse {
        private String path;

        public SignResponse(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
