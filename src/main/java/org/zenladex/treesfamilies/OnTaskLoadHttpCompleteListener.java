package org.zenladex.treesfamilies;

public interface OnTaskLoadHttpCompleteListener {
	
	public void onTaskComplete(TaskLoadHttp task);
}
