/*
 * Callback that receives a TaskZipExp task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskZipExpCompleteListener {
	
	public void onTaskComplete(TaskZipExp task);
}
