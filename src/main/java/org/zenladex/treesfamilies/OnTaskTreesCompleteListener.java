/*
 * Callback that receives a TaskTrees task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskTreesCompleteListener {
	
	public void onTaskComplete(TaskTrees task);
}
