package fiber.core.impl.style;

import fiber.core.api.style.LocalizeableStyleMessage;

/**
 * A message of a style: a key in a resource bundle.
 */
public class LocalizeableStyleMessageImpl implements LocalizeableStyleMessage
{
    private final String bundle;
    private final String key;

    public LocalizeableStyleMessageImpl(String bundle, String key)
    {
        this.bundle = bundle;
        this.key = key;
    }

    /**
     * @return the bundle, or null
     */
    public String getBundle()
    {
        return bundle;
    }

    public String getKey()
    {
        return key;
    }
}
