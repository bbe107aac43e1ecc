/*
 * The binding scope for terms: it gives the model, its base types and definition factory, and the
 * ambient entity. pushTypeScope opens a type's scope and popScope leaves it.
 */
package fiber.core.api.scope;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;

public interface Resolver
{
    Model getModel();

    Entity getAmbientEntity();

    BaseTypes getBaseTypes();

    DefinitionFactory getDefinitionFactory();

    void pushTypeScope(StructuredType type);

    void popScope();
}
