// Stand-in for the code-scanner library's obfuscated scan mode t.p_2 (internal, not served here).
package t;

public enum p_2 {
    SINGLE,
    CONTINUOUS,
    PREVIEW
}
