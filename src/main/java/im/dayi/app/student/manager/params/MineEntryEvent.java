package im.dayi.app.student.manager.params;

/**
 * EventBus event: an entry of the mine tab (orders, wallet, settings) was opened.
 */
public class MineEntryEvent {
}
