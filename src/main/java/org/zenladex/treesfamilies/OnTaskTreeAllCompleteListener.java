/*
 * Callback that receives a TaskTreeAll task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskTreeAllCompleteListener {

	public void onTaskComplete(TaskTreeAll task);
}
