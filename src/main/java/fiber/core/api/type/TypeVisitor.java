/*
 * A visitor over types with one method per kind: base, opaque, collection, function, method,
 * entity and view. All base types share one method that takes a plain Type.
 */
package fiber.core.api.type;

import fiber.core.api.entity.Entity;
import fiber.core.api.view.View;
import fiber.core.impl.type.base.OpaqueTypeImpl;

public interface TypeVisitor
{
    Object visitBaseType(Type type);

    Object visitOpaqueType(OpaqueTypeImpl opaqueType);

    Object visitCollectionType(CollectionType collectionType);

    Object visitFunctionType(FunctionType functionType);

    Object visitMethodType(MethodType methodType);

    Object visitEntity(Entity entity);

    Object visitView(View view);
}
