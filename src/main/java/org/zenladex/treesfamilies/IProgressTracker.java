/*
 * Callback for work that reports progress text and then signals completion.
 */
package org.zenladex.treesfamilies;

public abstract interface IProgressTracker
{
  public abstract void onProgress(String progress);
  
  public abstract void onComplete();
}
