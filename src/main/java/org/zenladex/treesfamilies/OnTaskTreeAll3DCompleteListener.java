/*
 * Callback that receives a TaskTreeAll3D task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskTreeAll3DCompleteListener {

	public void onTaskComplete(TaskTreeAll3D task);
}
