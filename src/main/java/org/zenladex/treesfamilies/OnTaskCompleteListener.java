package org.zenladex.treesfamilies;

public interface OnTaskCompleteListener {

	public void onTaskComplete(Task task);
}
