package fiber.core.impl;

import fiber.core.api.BuildContext;
import fiber.core.api.scope.Resolver;

import java.util.Collection;
import java.util.Collections;

/**
 * A part of the model that takes part in resolution. The model runs each stage over all its
 * definitions before the next: BUILD links type names to types, PARSE parses the expressions,
 * TYPE binds and types them, GUARDS types the guards.
 */
public interface Resolvable
{
    int BUILD = 0;
    int PARSE = 1;
    int TYPE = 2;
    int GUARDS = 3;

    /**
     * @return false after reporting errors
     */
    boolean runStage(int stage, Resolver resolver, BuildContext buildContext);

    /**
     * @return the expressions this part declares, parsed in the PARSE stage
     */
    default Collection<Expression> getExpressions()
    {
        return Collections.emptyList();
    }
}
