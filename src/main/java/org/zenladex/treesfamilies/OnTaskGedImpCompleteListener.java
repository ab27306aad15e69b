package org.zenladex.treesfamilies;

public interface OnTaskGedImpCompleteListener {
	
	public void onTaskComplete(TaskGedImp task);
}
