/*
 * Callback that receives a TaskZipImp task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskZipImpCompleteListener {
	
	public void onTaskComplete(TaskZipImp task);
}
