package unnamed;

/**
 * One unit of work run by an OperationQueue on its worker thread.
 */
public interface Operation {

	public void execute();
}
