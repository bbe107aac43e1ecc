/*
 * The type of a term or property: its expression text, tests for its kind, subtype and coercion
 * checks, its leaf type and visitor dispatch.
 */
package fiber.core.api.type;

public interface Type
{
    String getExpression();

    boolean isEntity();

    boolean isStructuredType();

    boolean isCollectionType();

    boolean isPersistentEntity();

    boolean isNumericType();

    boolean isSubtypeOf(Type other);

    boolean canCoerceTo(Type other);

    Type getLeafType();

    Object accept(TypeVisitor visitor);
}
