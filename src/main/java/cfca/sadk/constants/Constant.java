/*
 * Shared string codes for replies: a success value and JSON key names, two-digit module codes,
 * error codes grouped by range, and per-method codes that the kits pair with their module code
 * when logging and reporting errors.
 */
package cfca.sadk.constants;

/**
 * Fields of an interface are implicitly public, static and final, so every value here is a
 * compile-time string constant.
 */
public interface Constant {


    String SUCCESS = "90000000";
    String FAILURE = "60";
    String RETURN_CODE = "Code";
    String RETURN_RESULT = "Result";
    String RETURN_TRUE = "True";
    String RETURN_FALSE = "False";
    String SADK_ERROR = "SadkCode";

    //module code
    String CERTKITERROR = "01";
    String KEYKITERROR = "02";
    /**
     * SignatureKit passes this as the module code on every call, both in debug logging and in
     * error replies.
     */
    String SIGNATUREKITERROR = "03";
    String ENVELOPEKITERROR = "04";

    //parameters error 00-09
    String METHODERROR_PARAM0N = "0";
    String METHODERROR_PARAM00 = "00";

    //other error 10-99
    String METHODERROR_BASE64ENCODE = "10";
    /**
     * Codes in this group sit in the 10 to 99 range, apart from the parameter codes 00 to 09
     * above.
     */
    String METHODERROR_BASE64DECODE = "11";
    String METHODERROR_PFXPASSWORD = "12";
    String METHODERROR_X509INIT = "13";
    String METHODERROR_CRLNOFOUND = "14";
    String METHODERROR_PRIVATENOFOUND = "15";
    String METHODERROR_SIGNALG = "16";
    String METHODERROR_EVNALG = "17";
    String METHODERROR_PUBLICINIT = "18";
    String METHODERROR_SADKERRORCODE = "90";
    String METHODERROR_OTHERERRORCODE = "91";

    String SADKERRORCODE_850606 = "850606";
    String SADKERRORCODE_850411 = "850411";


    /**
     * method code
     */
    String METHODERROR_01 = "01";
    String METHODERROR_02 = "02";
    String METHODERROR_03 = "03";
    String METHODERROR_04 = "04";
    String METHODERROR_05 = "05";
    String METHODERROR_06 = "06";
    String METHODERROR_07 = "07";
    String METHODERROR_08 = "08";
    String METHODERROR_09 = "09";

}
