package org.zenladex.treesfamilies;

/** An entry of TaskGenrAll's scratch list, which the task only creates and clears. */
public class ITEM {
}
