// Stand-in for the vendor NB call-service client library (allowance: answer of CallServiceManager.checkAllowance; not available off-device): only the members this project reads.
package allowance;

public class AllowanceResult {
    public String num;
    public boolean allowed;

    public AllowanceResult(String num, boolean allowed) {
        this.num = num;
        this.allowed = allowed;
    }
}
