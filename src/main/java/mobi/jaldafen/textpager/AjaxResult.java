package mobi.jaldafen.textpager;

/**
 * A task and what it posts to TaskHandler: its result or its progress values.
 */
final class AjaxResult {
    final HttpTask task;
    final Object data;

    /**
     * Both fields may be null; nothing here checks them.
     */
    AjaxResult(HttpTask task, Object data) {
        this.task = task;
        this.data = data;
    }
}
