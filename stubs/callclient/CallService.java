// Stand-in for the vendor PDC550 call-service client library (callclient: the bound call service interface; not available off-device): only used as a type here.
package callclient;

public interface CallService {
}
