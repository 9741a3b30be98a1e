// Stand-in for the vendor AIDL interface com.ztegota.mcptt.update.IUpdateService (ZTE update service, not available
// off-device): the tree only names the type and calls none of its methods.
package com.ztegota.mcptt.update;

public interface IUpdateService {
}
