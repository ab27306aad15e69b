package org.zenladex.treesfamilies;

public interface OnTaskGenrAllCompleteListener {

	public void onTaskComplete(TaskGenrAll task);
}
