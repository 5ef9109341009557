package com.bea.netuix.poller;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.management.ApplicationFilePoller;
import com.bea.p13n.management.ApplicationFilePollerFactory;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlObject;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * FrameworkPoller is responsible for performing the following in the Portal
 * Framework:
 * 
 * <ul>
 * <li>Scanning for the following files in the web application directory:
 * <ul>
 * <li>Portlet (".portlet"),</li>
 * <li>Page (".page"),</li>
 * <li>Book (".book"),</li>
 * <li>Shell (".shell"),</li>
 * <li>Menu (".menu"),</li>
 * <li>Theme (".theme"),</li>
 * <li>Layout (".layout"),</li>
 * <li>Look and feel (".laf"),</li>
 * </ul>
 * </li>
 * <li>Providing listener capabilities that allow classes to listen for changes
 * to the above files and respond appropriately</li>
 * </ul>
 * 
 * @see IFileChangeListener
 */

public class FrameworkPoller {
	protected static Debug debug = Debug.getInstance(FrameworkPoller.class);

	/**
	 * Only createInstance reads this, and it hands the value to the new instance, so setting it
	 * afterwards leaves the running instance unchanged. destroyInternal clears it, so it must be
	 * set again before the next createInstance.
	 */
	private static String[] _excludedScanningDirs;

	private String[] excludedScanningDirs;

	/**
	 * Sets the _excludedScanningDirs directories. Make sure to call this method
	 * before calling <code>createInstance</code>.
	 * 
	 * @param excludedScanningDirs
	 *            the _excludedScanningDirs scanning directories.
	 */
	public static synchronized void setExcludedScanningDirs(
			String[] excludedScanningDirs) {
		_excludedScanningDirs = excludedScanningDirs;
	}

	/**
	 * Returns the only allowed instance of the FrameworkPoller.
	 * 
	 * @return an instance of the FrameworkPoller
	 */
	public static synchronized FrameworkPoller getInstance() {
		// Null before createInstance and after the servlet context has been destroyed.
		return instance;
	}

	/**
	 * Create the only allowed instance of the FrameworkPoller.
	 * 
	 * @param servletContext
	 *            the servlet context
	 * @param doValidate
	 *            whether the XML document parser validates INetUIXML files
	 * @exception ServletException
	 */
	public static void createInstance(ServletContext servletContext,
			boolean doValidate) throws ServletException {
		createInstance(servletContext, doValidate, true);
	}

	public static void createInstance(ServletContext servletContext,
			boolean doValidate, boolean okToReadState) throws ServletException {

		// Only the first call builds the instance and registers the destroy hook. Later calls,
		// whatever their arguments, do nothing until destroyInternal clears the instance.
		synchronized (FrameworkPoller.class) {
			if (instance == null) {
				instance = new FrameworkPoller(servletContext, doValidate,
						okToReadState, _excludedScanningDirs);
				ServletLifecycleService.addServletLifecycleListener(
						servletContext, new ServletLifecycleListenerImpl());
			}
		}
	}

	private static void destroyInternal() {
		synchronized (FrameworkPoller.class) {
			// Requires a live instance. It closes the file poller, then clears both statics so a
			// later createInstance starts fresh.
			if (instance.applicationFilePoller != null) {
				instance.applicationFilePoller.close();
			}

			instance = null;
			_excludedScanningDirs = null;
		}
	}

	// the only instance of FrameworkPoller
	private static FrameworkPoller instance = null;

	private ApplicationFilePoller applicationFilePoller;
	/**
	 * Keyed by priority, then by extension (with its leading dot), then listeners in registration
	 * order. TreeMap.values() iterates keys in ascending order, so priority 1 listeners run before
	 * 2, and 2 before 3.
	 */
	private TreeMap<Integer,Map<String,List<IFileChangeListener>>> fileListeners;

	private FrameworkPoller(ServletContext servletContext,
			boolean _doValidate, boolean okToReadState, String[] excludedScanningDirs) {
		this.excludedScanningDirs = excludedScanningDirs;
		ParsingHelper
				.createInstance(servletContext, _doValidate);

		fileListeners = new TreeMap<Integer,Map<String,List<IFileChangeListener>>>();
		FrameworkPollerDelegate handler = new FrameworkPollerDelegate(
				servletContext, excludedScanningDirs);
		FilenameFilter filter = new FrameworkFilenameFilter();

		// Polls the whole web application from "/" through FrameworkFilenameFilter. Changes arrive
		// in the delegate, which forwards them back through getInstance.
		applicationFilePoller = ApplicationFilePollerFactory.getInstance()
				.getWebAppFilePoller(servletContext, "/", handler, filter,
						true, okToReadState);
	}

	/**
	 * Starts the Poller
	 */
	public void start() {
		applicationFilePoller.enable();
	}

	/**
	 * Add a new listener interested in a particular file type
	 * 
	 * @param listener
	 *            The listener that is requesting the information
	 */
	public void addFileChangeListener(IFileChangeListener listener) {
		// getPriority and getExtension are each called twice here and must return the same value
		// both times.
		Map<String,List<IFileChangeListener>> listenersForPriority = 
				fileListeners.get(listener.getPriority());
		
		if (listenersForPriority == null) {
			listenersForPriority = new HashMap<String,List<IFileChangeListener>>();
			fileListeners.put(listener.getPriority(), listenersForPriority);
		}

		List<IFileChangeListener> list = listenersForPriority.get(listener.getExtension());

		if (list == null) {
			list = new ArrayList<IFileChangeListener>();
			listenersForPriority.put(listener.getExtension(), list);
		}

		// Duplicates are judged by class name within one priority and extension. A second instance
		// of an already registered class is dropped silently, even if it is configured
		// differently.
		boolean found = false;
		for (IFileChangeListener _listener : list) {
			if (listener.getClass().getName()
					.equals(_listener.getClass().getName())) {
				found = true;
				break;
			}
		}

		if (!found) {
			list.add(listener);
		}
	}

	/**
	 * Called when a new file has been added to the file system; the file is
	 * parsed and all interested listeners are notified.
	 * 
	 * @param filePath
	 *            the file path of the file
	 * @param changedSincePreviousRun
	 *            whether the file changed since the last redeploy
	 */
	public void newFile(String filePath, boolean changedSincePreviousRun) {

		newFile(filePath, null, null, changedSincePreviousRun);
	}

	/**
	 * Returns true if a file is located in one of the excluded scanning
	 * directories.
	 * 
	 * @param filePath
	 *            the filePath to check
	 * @return true if the file is located in excludedScanningDirs
	 */
	public static boolean excludeFile(final String filePath,
			final String[] excludedScanningDirs) {
		// A null array excludes nothing. The added slash keeps "/foo" from matching
		// "/foobar/a.page", while "/foo/a.page" is excluded. The match is a case-sensitive string
		// prefix.
		if (excludedScanningDirs != null) {
			for (int i = 0; i < excludedScanningDirs.length; ++i) {
				final String excludedScanningDir = excludedScanningDirs[i];
				if (filePath.startsWith(excludedScanningDir + "/")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called by the handler to batch newly added files to give the framework a
	 * chance to handle it in bulk. only performed during the initial scan
	 * 
	 * @param filePaths
	 *            the file paths that were newly added on the file system
	 * @param changedSincePreviousRun
	 *            whether the file changed since the last redeploy
	 */
	public synchronized void newFiles(Collection<String> filePaths, boolean changedSincePreviousRun) {

		if (debug.ON) {
			debug.out("Calling FrameworkPoller.newFiles on "
					+ filePaths.size() + " many files");
		}

		// Batching happens once. The first call processes its files and sets the flag even if
		// listeners threw. Every later call returns without doing anything.
		if (!isInitialScanDone) {
			// do batched processing.
			debug.out("initial scan is not done");
			HashMap<String, List<String>> pathsForExtension = new HashMap<String, List<String>>();

			// Bucketize by extension
			for (String filePath : filePaths) {
				if (excludeFile(filePath, excludedScanningDirs)) {
					continue;
				}

				// Paths without a dot are skipped; the extension is the bucket key.
				String extension = FileExtensions.getExtension(filePath);

				if (extension == null)
					continue;

				List<String> paths = pathsForExtension.get(extension);

				if (paths == null) {
					paths = new ArrayList<String>();
					pathsForExtension.put(extension, paths);
				}

				paths.add(filePath);
			}

			// walk through all listeners prioritized in ascending order.
			Collection<Map<String,List<IFileChangeListener>>> listenersInPriorityOrder = fileListeners.values();
			// Priorities run in ascending order, but extensions within one priority come in
			// HashMap order, which is unspecified.
			for (Map<String, List<IFileChangeListener>> listenersForPriority : listenersInPriorityOrder) {

			    Set<String> exts = pathsForExtension.keySet();
				for (String extension : exts) {
					
					List<IFileChangeListener> listeners = listenersForPriority.get(extension);
					if(listeners == null || listeners.size() == 0){
						continue;
					}
					List<String> paths = pathsForExtension.get(extension);
					// Only parse files once.
					// also files can opt out of processing by deriving classes.
					List<List<XmlObject>> docsForListener = new ArrayList<List<XmlObject>>();
					// These are parallel lists indexed by listener position i. Entry k of
					// docsForListener.get(i) is the document for entry k of
					// pathsForListener.get(i).
					List<List<String>> pathsForListener = new ArrayList<List<String>>(
							paths.size());
					for (int i = 0; i < listeners.size(); i++) {
						docsForListener.add(new ArrayList<XmlObject>(paths
								.size()));
						pathsForListener.add(new ArrayList<String>(paths.size()));
					}

					// bucketize the files for each listener
					for (String path : paths) {
						// preparse if needed and cache for the rest of the
						// listeners to use.
						XmlObject doc = null;
						for (int i = 0; i < listeners.size(); i++) {
							IFileChangeListener listener = listeners.get(i);
							// A path is parsed at most once per priority and extension group, and
							// only if some listener accepts it. The same file is parsed again for
							// every other priority that has listeners for it. A null parse result
							// is added as is and leaves doc null, so the next accepting listener
							// parses again.
							if (!listener.excludeFile(path)) {
								if (doc == null) {
									// only parse files once.
									doc = ParsingHelper.getInstance()
											.parse(path);
								}
								pathsForListener.get(i).add(path);
								docsForListener.get(i).add(doc);
							}
						}
					}

					// perform a batch call, each listener will get a list
					// of files
					// corresponding to the type extension.
					for (int i = 0; i < listeners.size(); i++) {
						IFileChangeListener iFileChangeListener = listeners.get(i);
						try {
							// Every listener is called, with empty lists if it excluded all paths.
							// Throwable is caught so one failing listener neither stops the others
							// nor keeps the flag from being set.
							iFileChangeListener.onNewFiles(docsForListener.get(i),
									pathsForListener.get(i), changedSincePreviousRun);
						} catch (Throwable e) {
							NetUIxLoggerFactory.getLogger()
									.exceptionHandlingFiles(e);
						}
					}
				}
			}

			isInitialScanDone = true;
		}
	}
	
	/**
	 * Shares the monitor with newFiles, so it blocks until a running batch has finished.
	 */
	public synchronized boolean isInitialScanDone(){
		return isInitialScanDone;
	}

	private boolean isInitialScanDone = false;

	/**
	 * Called when a new file has been added to the file system
	 * 
	 * @param filePath
	 *            the file path of the file
	 * @param caller
	 *            the listener that:
	 * 
	 * <ul>
	 * <li>Informed the FileChangeHandler of a new file</li>
	 * <li>Already processed the XMLObject of the file</li>
	 * </ul>
	 * 
	 * This listener is <b>not</b> notified. This is to prevent infinite loops
	 * of the listener notifying this class, and this class notifying the
	 * listener, etc. If it were to be notified, the listener would probably
	 * reparse the file, and begin the entire process again.
	 * 
	 * @param preparsedFile
	 *            a pre-parsed XMLObject of the file if one is available. If one
	 *            is not available, the file will be parsed.
	 * @param changedSincePreviousRun
	 *            whether the file changed since the last redeploy
	 */
	public void newFile(String filePath, IFileChangeListener caller,
			XmlObject preparsedFile, boolean changedSincePreviousRun) {
		if (debug.ON) {
			debug.out("Calling FrameworkPoller.newFile on " + filePath);
		}

		// A null extension finds no listeners unless one was registered with a null extension.
		String extension = FileExtensions.getExtension(filePath);
		Collection<Map<String,List<IFileChangeListener>>> listenersInPriorityOrder = fileListeners
				.values();
		for (Map<String, List<IFileChangeListener>> listenersForPriority : listenersInPriorityOrder) {

			List<IFileChangeListener> listeners = listenersForPriority
					.get(extension);

			if (listeners != null && listeners.size() > 0) {

				Iterator<IFileChangeListener> iterator = listeners.iterator();

				while (iterator.hasNext()) {
					IFileChangeListener listener = iterator.next();

					// caller is matched by identity. Without preparsedFile, each accepting
					// listener triggers its own parse, and nothing is parsed if no listener
					// accepts.
					if (listener != caller && !listener.excludeFile(filePath)) {
						// only parse if there is actually
						// a listener that will process the results
						XmlObject obj = preparsedFile;
						if (obj == null) {
							obj = ParsingHelper.getInstance().parse(filePath);

							if (obj == null) {
								if (debug.ON) {
									debug.out("parse failed for " + filePath
											+ " - skipping");
								}

								// A failed parse ends the whole call: the remaining listeners,
								// including those with higher priority values, are not notified.
								return;
							}
						}

						try {
							if (debug.ON) {
								debug.out("    notifying listener " + listener);
							}
							listener.onNewFile(obj, filePath,
									changedSincePreviousRun);
						} catch (Throwable e) {
							NetUIxLoggerFactory.getLogger()
									.exceptionHandlingFile(filePath, e);
						}
					}
				}
			}
		}
	}

	/**
	 * Called when an existing file has been changed on the file system
	 * 
	 * @param filePath
	 *            the file path of the file
	 */
	public void changedFile(String filePath) {
		changedFile(filePath, null, null);
	}

	/**
	 * Called when an existing file has been changed on the file system
	 * 
	 * @param filePath
	 *            the file path of the file
	 * @param caller
	 *            the listener that:
	 * 
	 * <ul>
	 * <li>Informed the FileChangeHandler that a file has changed</li>
	 * <li>Already processed the XMLObject of the file</li>
	 * </ul>
	 * 
	 * This listener is <b>not</b> notified. This is to prevent infinite loops
	 * of the listener notifying this class, and this class notifying the
	 * listener, etc. If it were to be notified, the listener would probably
	 * reparse the file, and begin the entire process again.
	 * 
	 * @param preparsedFile
	 *            a pre-parsed XMLObject of the file if one is available. If one
	 *            is not available, it will be parsed.
	 */
	public void changedFile(String filePath, IFileChangeListener caller,
			XmlObject preparsedFile) {
		if (debug.ON) {
			debug.out("Calling FrameworkPoller.changedFile on " + filePath);
		}

		String extension = FileExtensions.getExtension(filePath);
		Collection<Map<String,List<IFileChangeListener>>> listenersInPriorityOrder = fileListeners
				.values();

		for (Map<String, List<IFileChangeListener>> listenersForPriority : listenersInPriorityOrder) {
			List<IFileChangeListener> listeners = listenersForPriority
					.get(extension);

			if (listeners != null && listeners.size() > 0) {

				Iterator<IFileChangeListener> iterator = listeners.iterator();

				while (iterator.hasNext()) {
					// The file is parsed before the next listener is fetched and checked. Without
					// preparsedFile it is therefore parsed once per listener, including the caller
					// and listeners that exclude it. A null result ends the whole call.
					XmlObject obj = preparsedFile;

					if (obj == null) {
						obj = ParsingHelper.getInstance().parse(filePath);

						if (obj == null) {
							if (debug.ON) {
								debug.out("parse failed for " + filePath
										+ " - skipping");
							}

							return;
						}
					}

					IFileChangeListener listener = iterator.next();

					if (listener != caller && !listener.excludeFile(filePath)) {
						try {
							if (debug.ON) {
								debug.out("    notifying listener " + listener);
							}
							listener.onChangedFile(obj, filePath);
						} catch (Throwable e) {
							NetUIxLoggerFactory.getLogger()
									.exceptionHandlingFile(filePath, e);
						}
					}
				}
			}
		}
	}

	/**
	 * Called when a file has been deleted from the file system.
	 * 
	 * @param filePath
	 *            the file path of the file
	 */
	public void deletedFile(String filePath) {
		deletedFile(filePath, null);
	}

	/**
	 * Called when a file has been deleted from the file system.
	 * 
	 * @param filePath
	 *            the file path of the file
	 * @param caller
	 *            the listener that:
	 * 
	 * <ul>
	 * <li>Informed the FileChangeHandler of the deleted file</li>
	 * </ul>
	 * 
	 * This listener is <b>not</b> notified. This is to prevent infinite loops
	 * of the listener notifying this class, and this class notifying the
	 * listener, etc. If it were to be notified, the listener would probably
	 * reparse the file, and begin the entire process again.
	 */
	public void deletedFile(String filePath, IFileChangeListener caller) {
		if (debug.ON) {
			debug.out("Calling FrameworkPoller.deletedFile on " + filePath);
		}

		// Deletion needs no document, so nothing is parsed. Every listener except caller and those
		// excluding the path is notified.
		String extension = FileExtensions.getExtension(filePath);
		Collection<Map<String,List<IFileChangeListener>>> listenersInPriorityOrder = fileListeners
				.values();

		for (Map<String, List<IFileChangeListener>> listenersForPriority : listenersInPriorityOrder) {
			List<IFileChangeListener> listeners = listenersForPriority
					.get(extension);

			if (listeners != null && listeners.size() > 0) {
				Iterator<IFileChangeListener> iterator = listeners.iterator();

				while (iterator.hasNext()) {
					IFileChangeListener listener = iterator.next();

					if (listener != caller && !listener.excludeFile(filePath)) {
						try {
							if (debug.ON) {
								debug.out("    notifying listener " + listener);
							}
							listener.onDeletedFile(filePath);
						} catch (Throwable e) {
							NetUIxLoggerFactory.getLogger()
									.exceptionHandlingFile(filePath, e);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when no file poller exists.
	 */
	public boolean hasSavedState() {
		if (applicationFilePoller != null) {
			return applicationFilePoller.hasSavedState();
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when no file poller exists.
	 */
	public long getLastScanCompletedMillis() {
		if (applicationFilePoller != null) {
			return applicationFilePoller.getLastScanCompletedMillis();
		} else {
			return 0L;
		}
	}

	private static final class ServletLifecycleListenerImpl extends
			ServletLifecycleListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void destroy(ServletContext servletContext) {
			// Runs when the servlet context is destroyed. It closes the file poller and clears the
			// singleton and the excluded directories.
			FrameworkPoller.destroyInternal();
		}
	}
}
