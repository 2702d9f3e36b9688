package unnamed;

import java.util.Vector;

/**
 * A single worker thread that runs operations in FIFO order. halt() ends it after the current
 * operation and discards whatever is still pending. An exception from one operation is logged and
 * does not end the thread.
 */
public final class OperationQueue extends Thread {
	private Vector pending = null;
	private volatile boolean stopped = false;

	public OperationQueue() {
		pending = new Vector();
	}

	public final void enqueue(final Operation operation) {
		synchronized (pending) {
			pending.addElement(operation);
			pending.notify();
		}
	}

	public final void submit(final Operation operation) {
		this.enqueue(operation);
	}

	public final void halt() {
		synchronized (pending) {
			stopped = true;
			pending.notify();
		}
	}

	public final void run() {
	  try {
  		while (stopped == false) {
  			Operation operation = null;

  			synchronized (pending) {
  				// Waiting inside a loop keeps the thread waiting after a wakeup that brought no
  				// work and no stop request.
  				while (pending.size() == 0 && stopped == false) {
  					try {
  						pending.wait();
  					} catch (Exception e) {
            }
  				}

  				if (stopped) {
  					continue;
          }

  				if (pending.size() == 0) {
  					continue;
          }

  				operation = (Operation) pending.elementAt(0);
  				pending.removeElementAt(0);
  			}

				try {
				  operation.execute();
        } catch (Exception e) {
          Logger.error(new StringBuffer()
              .append(" => OperationsQueue oper.execute(): ")
              .append(e).toString());
        }
			}
		} catch (Exception e) {
      Logger.error(new StringBuffer()
              .append(" => OperationsQueue general error: ")
              .append(e).toString());
    }
	}
}
