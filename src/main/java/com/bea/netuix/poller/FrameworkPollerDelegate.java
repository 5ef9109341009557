package com.bea.netuix.poller;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.management.ApplicationFilePoller;
import com.bea.p13n.util.debug.Debug;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityServiceManager;
import weblogic.servlet.WebLogicServletContext;

/**
 * Receives diffs from the file poller and forwards each file to FrameworkPoller.getInstance()
 * under the kernel identity.
 */
public class FrameworkPollerDelegate implements ApplicationFilePoller.Handler {
	protected static Debug debug = Debug
			.getInstance(FrameworkPollerDelegate.class);

	private static AuthenticatedSubject kernelId = null;
	private ServletContext servletContext = null;

	private String[] excludedScanningDirs;

	public FrameworkPollerDelegate(final ServletContext _servletContext,
			String[] _excludedScanningDirs) {
		servletContext = _servletContext;
		excludedScanningDirs = _excludedScanningDirs;
	}
	
	/**
	 * Dispatches the file changes reported by the poller to the
	 * FrameworkPoller. The poller is disabled while the changes are processed.
	 * 
	 * @param diffMap
	 *            maps each changed file path to its kind of modification
	 * @param applicationFilePoller
	 *            the poller that reported the changes
	 */
	public void onFileChange(Map diffMap,
			ApplicationFilePoller applicationFilePoller) {

		// Polling is paused while a diff is processed; the finally block re-enables it even if
		// processing throws.
		applicationFilePoller.disable();
		Set<String> additionalChangedFiles = new HashSet<String>();
		try {
			
			// iterate over all of the deleted files
			// and check to see whether or not an alternate resource is available
			// if so, then add to the "additionalChangedFiles" list.
			Set filesSet = diffMap.keySet();
			Iterator files = filesSet.iterator();
			while (files.hasNext()) {
					String filePath = (String) files.next();
					
					if (FrameworkPoller.excludeFile(filePath, excludedScanningDirs)){
						continue;
					}
					
					Object mod = diffMap.get(filePath);
					
					// A deleted path that servletContext still resolves is reported as changed at
					// the end, since another copy remains visible. If getResource throws
					// MalformedURLException, the error is logged and the deletion is processed.
					if (ApplicationFilePoller.Handler.DELETED_FILE.equals(mod)) {
						try {
							// check to see if it is from a library module if so
							// add to 'additionalChangedFiles' which will be processed as "changed" files.
							final URL url = servletContext.getResource(filePath);
							if (url != null) {
								additionalChangedFiles.add(filePath);
								continue;
							} else {
								processFile(filePath, mod);
							}
						} catch (MalformedURLException e) {
							NetUIxLoggerFactory.getLogger().exceptionHandlingFile(filePath, e);
							processFile(filePath, mod);
						}
					}
			}
			
			// Process all remaining files; deleted files were already handled above.
			filesSet = diffMap.keySet();
			files = filesSet.iterator();
			// This is a second pass over the same map. Deleted files were handled above, so only
			// new, changed and other kinds are processed here.
			while (files.hasNext()) {

				String filePath = (String) files.next();
				
				// Values of diffMap must be Strings, or this cast throws ClassCastException.
				Object mod = (String)diffMap.get(filePath);
				
				if (FrameworkPoller.excludeFile(filePath, excludedScanningDirs))
				{
					continue;
				}
				//only interested in Changed/new files
				if (ApplicationFilePoller.Handler.DELETED_FILE.equals(mod)) {
					continue;
				}
				
				if (ApplicationFilePoller.Handler.NEW_FILE.equals(mod)) {
					// this may be an override from a library module..  which means that it actually a 
					// "CHANGED_FILE". 
					final WebLogicServletContext wsc = (WebLogicServletContext) servletContext;
					try {
						// servletContext must be a WebLogicServletContext, or the cast above
						// throws ClassCastException. A new file of which another copy is found
						// besides its own is reported as changed instead of new.
						final URL[] urls = wsc.getResources(filePath);
						if (urls.length > 1) {
							processFile(filePath, ApplicationFilePoller.Handler.CHANGED_FILE);
						} else {
							processFile(filePath, mod);
						}
					} catch (MalformedURLException e) {
						NetUIxLoggerFactory.getLogger().exceptionHandlingFile(filePath, e);
						processFile(filePath, mod);
					}
					
				} else {
					processFile(filePath, mod);
				}
			}
			
			// Deleted paths that still resolve are handled last, after every other file in this
			// diff.
			files = additionalChangedFiles.iterator();
			while (files.hasNext()) {
				String filePath = (String)files.next();
				debug.out("File was marked for delete but exists in a library module -- treating as changed. ", filePath);
				processFile(filePath, ApplicationFilePoller.Handler.CHANGED_FILE);
			}

		} finally {
			applicationFilePoller.enable();
		}
	}

	private void processFile(final String filePath, final Object mod) {
		
		// Paths without a dot are ignored. The extension is taken after the last dot, which may
		// sit in a directory name.
		if (!filePath.contains(".")){
			return;
		}
		String extension = filePath.substring(filePath.lastIndexOf('.'));
		if (debug.ON) {
			debug.out("File: [" + filePath + "] Modification [" + mod
					+ "] Extension [" + extension + "]");
		}

		try {
			// Sync runs under the kernel identity. A PrivilegedActionException is logged, and the
			// caller goes on to its next file.
			SecurityServiceManager.runAs(getKernelId(), getKernelId(),
					new Sync(mod, filePath));
		} catch (PrivilegedActionException e) {
			NetUIxLoggerFactory.getLogger().logTaskException("onFileChange",
					getClass().getName(), e);
		}
	}

	protected static AuthenticatedSubject getKernelId() {
		// Looked up once and cached in a static. There is no synchronization, so concurrent first
		// calls may each do the lookup.
		if (kernelId == null) {
			kernelId = (AuthenticatedSubject) AccessController
					.doPrivileged(PrivilegedActions.getKernelIdentityAction());
		}
		return kernelId;
	}

	protected final static class Sync implements PrivilegedExceptionAction {

		String filePath;
		Object mod;

		Sync(final Object mod, final String filePath) {
			this.mod = mod;
			this.filePath = filePath;
		}

		public Object run() {
			if (debug.ON) {
				debug.out("Synchronizing files: " + filePath);
			}
			// getInstance returns null once the servlet context is destroyed, and the change is
			// then dropped. EXISTED_PREVIOUS_LIFETIME maps to newFile with changedSincePreviousRun
			// false, NEW_FILE maps to true, and unknown kinds are only logged.
			FrameworkPoller poller = FrameworkPoller.getInstance();
			if (poller == null) {
				return null;
			}
			if (ApplicationFilePoller.Handler.CHANGED_FILE.equals(mod)) {
				poller.changedFile(filePath);
			} else if (ApplicationFilePoller.Handler.NEW_FILE.equals(mod)) {
				poller.newFile(filePath, true);
			} else if (ApplicationFilePoller.Handler.EXISTED_PREVIOUS_LIFETIME.equals(mod)) {
				poller.newFile(filePath, false);
			} else if (ApplicationFilePoller.Handler.DELETED_FILE.equals(mod)) {
				poller.deletedFile(filePath);
			} else {
				NetUIxLoggerFactory.getLogger().unknownPollerMod(
						String.valueOf(mod));
			}

			return null;
		}
	}
}
