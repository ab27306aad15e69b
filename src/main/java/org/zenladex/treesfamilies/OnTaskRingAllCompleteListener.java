package org.zenladex.treesfamilies;

public interface OnTaskRingAllCompleteListener {

	public void onTaskComplete(TaskRingAll task);
}
