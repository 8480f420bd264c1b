/*
 * Collects the entries produced while its argument is evaluated so they can be stored in the
 * argument scope's cache. evaluate installs this object as the entry handler after remembering the
 * previous one; each entry it then receives is counted, forwarded to that previous handler, and
 * copied while a file cache is still unfilled.
 */
package QualaRex;

import java.util.Vector;

/** Final row collector function. */
public class ResultCollector extends FileResource
{
  /** Number of data records read. */
  private int entryCount = 0;
  /** Entry handler that was active before this one. */
  private FileResource childFilter = null;

  /** Constructor. */
  public ResultCollector(String actionId, String selector)
    throws FunctionException
  {
    super(actionId, selector);
  }

  /** Constructor. */
  public ResultCollector(String functionId)
    throws FunctionException
  {
    super(functionId);
  }

  /** Evaluate function. */
  @Override
  public void evaluate(RequestContext m, boolean allParents)
    throws FunctionException
  {
    m.state.scopeStack.push(argument.scope);
    m.getVariable("_input").assignFrom(input, false);
    entries = new Vector();
    try {
      childFilter = m.getEntryHandler();
      m.setEntryHandler(this);
      argument.evaluate(m);
      if (entries != null && entries.size() > 0)
        argument.scope.getCache().store(m, entries);
    }
    finally {
      // Runs even when evaluation throws, so the previous handler and the scope stack are restored
      // in the reverse order of setup.
      m.restoreEntryHandler();
      m.state.scopeStack.pop();
    }
  }

  /** Evaluate single entry. */
  @Override
  public void evaluateEntry(RequestContext m, AttributeItem attributeItem)
    throws FunctionException
  {
    entryCount++;
    if (childFilter != null)
      childFilter.evaluateEntry(m, attributeItem);
    if (argument.scope != null && argument.scope.getCache() != null) {
      CacheDirective2 cache = argument.scope.getCache();
      if (!cache.isCached() && cache.useCacheFile) {
        // The current item is copied once, ahead of the first entry, so a stored list starts with
        // it.
        if (entries.size() == 0)
          entries.add(AttributeItem.copy(m.getCurrentItem(), false));
        entries.add(AttributeItem.copy(attributeItem, false));
      }
    }
  }
}
