package org.zenladex.treesfamilies;

public interface OnTaskGedExpCompleteListener {
	
	public void onTaskComplete(TaskGedExp task);
}
