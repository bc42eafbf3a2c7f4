/*
 * Delegates to a DictionarySuggester created on each loadDictionary call; the other methods throw
 * NullPointerException until that first call.
 */
package com.sysarex.engine;

import java.util.List;

public class SuggesterHolder
{
  private Suggester impl = null;

  public int getRequiredVersion()
  {
    return this.impl.getRequiredVersion();
  }

  public List<String> suggest(String text, int count)
  {
    return this.impl.suggest(text, count);
  }

  public boolean loadDictionary(String path, String option, boolean flag)
  {
    // The option and flag arguments are ignored, and the new instance replaces the old one even
    // when its load fails.
    this.impl = new DictionarySuggester();
    return this.impl.load(path);
  }

  public int getDataVersion()
  {
    return this.impl.getDataVersion();
  }
}
