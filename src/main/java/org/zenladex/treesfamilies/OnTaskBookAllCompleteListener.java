package org.zenladex.treesfamilies;

public interface OnTaskBookAllCompleteListener {

	public void onTaskComplete(TaskBookAll task);
}
