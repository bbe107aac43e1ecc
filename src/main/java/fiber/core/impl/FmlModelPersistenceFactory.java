package fiber.core.impl;

import fiber.core.impl.xml.FmlModelLoader;

/**
 * Gives the loader of the XML model file format.
 */
public class FmlModelPersistenceFactory
{
    public FmlModelLoader newModelLoader()
    {
        return new FmlModelLoader();
    }
}
