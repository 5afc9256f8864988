package eb.android;

/**
 * Action of a dialog button (or a completion callback).
 */
public interface DialogAction
{
	boolean action();
}
