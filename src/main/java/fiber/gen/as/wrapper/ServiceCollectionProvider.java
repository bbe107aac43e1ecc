package fiber.gen.as.wrapper;

import fiber.core.api.service.Service;

import java.util.Collection;

/**
 * Provides the services of a model: the explicit ones it declares and the implicit ones derived
 * from its types.
 */
public interface ServiceCollectionProvider
{
    Collection<Service> getAllServices();

    Collection<Service> getAnnotatedServices();

    Collection<Service> getExplicitServices();

    Collection<Service> getImplicitServices();

    Collection<Service> getUnAnnotatedServices();

    /** @return the explicit service of that name, else the implicit one, else null */
    Service getService(String name);
}
