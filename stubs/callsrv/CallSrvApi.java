// Stand-in for the vendor NB call-service client library (callsrv: the com.dream.callapi.IDrmCallSrvApi interface; not available off-device): only used as a type here.
package callsrv;

public interface CallSrvApi {
}
