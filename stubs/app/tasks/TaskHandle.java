// Stand-in for the obfuscated Play-services task object (a library internal merged into the app, like
// tasks.ResultHolder) that app.ui.DeferredAction's second constructor names. Nothing in the tree builds
// one and DeferredAction keeps no reference to it, so no member is called.
package app.tasks;

public final class TaskHandle {
}
