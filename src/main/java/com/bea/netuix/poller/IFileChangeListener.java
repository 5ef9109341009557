package com.bea.netuix.poller;

import org.apache.xmlbeans.XmlObject;

import java.util.List;

/**
 * Classes interested in a change in one of the following files should implement
 * this interface
 * 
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
 * 
 * @see FrameworkPoller
 * @see com.bea.netuix.poller.FrameworkPoller#addFileChangeListener(IFileChangeListener)
 */

public interface IFileChangeListener {
	/**
	 * @return the file extension that this listener is interested in
	 */
	public String getExtension();

	/**
	 * Returns true if the given file should not be passed to this listener.
	 */
	public boolean excludeFile(String filePath);

	/**
	 * Sets the value indicating that a new file was added to the file system
	 * 
	 * @param contents
	 *            the parsed contents of the new file
	 * @param filePath
	 *            the file path of the new file
	 * @param changedSincePreviousRun
	 *            whether or not the file changed since the last redeploy.
	 */
	public void onNewFile(XmlObject contents, String filePath, boolean changedSincePreviousRun);

	/**
	 * Called when new files were added to the file system.
	 * 
	 * @param contents
	 *            the parsed contents of the new files
	 * @param filePaths
	 *            the file paths of the new files
	 * @param changedSincePreviousRun
	 *            whether or not the files changed since the last redeploy.
	 */
	public void onNewFiles(List<XmlObject> contents, List<String> filePaths, boolean changedSincePreviousRun);

	/**
	 * Called when a given file is changed.
	 * 
	 * @param contents
	 *            the parsed contents of the file
	 * @param filePath
	 *            the file path of the file
	 */
	public void onChangedFile(XmlObject contents, String filePath);

	/**
	 * Called when a file is deleted.
	 * 
	 * @param filePath
	 *            the file path of the file which was deleted
	 */
	public void onDeletedFile(String filePath);

	/**
	 * Lower values are processed first: default listeners, then layouts, then shells. Any int may
	 * be used, and listeners with equal priority run in registration order per extension.
	 * getExtension must return the leading dot in the same case as FileExtensions, for example
	 * ".page", because listeners are looked up by exact string.
	 */
	public static final int DEFAULT_PRIORITY = 1;
	public static final int LAYOUTS_PRIORITY = 2;
	public static final int SHELLS_PRIORITY = 3;

	/**
	 * Specifies priority of processing the file, files with lower priority
	 * values will be processed before files with higher priority values.
	 * 
	 * @return the priority value for processing the file
	 */
	public int getPriority();
}
