package QualaRex;

import java.util.ArrayList;

/**
 * Registry of factories for creating new processors.
 */
class ProviderRegistry
{
  private static final ArrayList<HandlerFactory> factories = new ArrayList<HandlerFactory>();
  private static final ProviderSettings providerKind = AppSettings.ConfigProperties;
  private static final HandlerFactory defaultProvider = new EngineFactory();

  /**
   * Registers a factory in front of the others; a factory of an already
   * registered class is ignored.
   *
   * @param factory a factory for providing new processors
   */
  static public void register(HandlerFactory factory)
  {
    // Registration is unique by the factory's class, not by the instance. The first instance of a
    // class wins.
    for (HandlerFactory provider : factories)
    {
      if (factory.getClass().equals(provider.getClass()))
        return;
    }
    // Insertion at the front makes the newest factory the one that getActive returns.
    factories.add(0, factory);
  }

  /**
   *
   * @return the most recently registered factory, or the default one if none is registered
   */
  static public HandlerFactory getActive() throws Exception
  {
    if (factories.size() > 0)
      return factories.get(0);

    return defaultProvider;
  }
}
