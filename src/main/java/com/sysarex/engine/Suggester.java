/*
 * Contract for a loadable suggestion engine: load data from a path, report versions, and suggest
 * words for text.
 */
package com.sysarex.engine;

import java.util.List;

public abstract interface Suggester
{
  public abstract int getRequiredVersion();

  public abstract List<String> suggest(String text, int count);

  public abstract boolean load(String path);

  public abstract int getDataVersion();
}
