/*
 * Formats types as ActionScript text through an ASTypeFormatter and collects the import names
 * generated code needs. addImport records a name unqualified when it has no package or lies in the
 * home package, and fully qualified otherwise. It returns whichever form the caller asks for.
 * Entries stay in the sorted set until clearImports, and they are not re-checked if the home
 * package changes later.
 */
package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class ASTypeHelper implements TypeHelper
{
	protected Model model;
	protected ASTypeFormatter typeFormatter;	
	protected Set<String> imports;	
	protected String homePackage;
	protected boolean alwaysFullyQualify = false;

	protected ASTypeHelper()
	{
	}

	public ASTypeHelper(Model model, BuildContext buildContext)
	{
		this.model = model;
		this.typeFormatter = new ASTypeFormatter(this, model, buildContext);
		this.imports = new TreeSet<String>();
		// The single-argument addImport uses this flag to choose its return form.
		alwaysFullyQualify = Boolean.parseBoolean(model.getAnnotationItem("ActionScriptGeneration", "FullyQualifyReferences"));
	}
		
	/**
	 * The term formatter relies on this to inline constant false for missing() checks on numeric
	 * or boolean values.
	 */
	public boolean isASUnboxedType(Type type)
	{
		return type.isNumericType() || type.isSubtypeOf(model.getBaseTypes().getBooleanType());
	}
	
	public String format(Type type)
	{
		return (String) type.accept(typeFormatter);
	}
	
	public Collection<String> getImports()
	{
		// Returns a new sorted copy, so callers cannot change the recorded set through it.
		return new TreeSet<String>(imports);
	}

	public void clearImports()
	{
		imports.clear();
	}
	
	public String addImport(String qualifiedName, boolean alwaysReturnQualified)
	{
		String unqualified = NameUtil.unqualify(qualifiedName);

		String packageName = NameUtil.qualifier(qualifiedName);

		if (packageName.equals(""))
			imports.add(unqualified);
		else
		{	
			if (packageName.equals(homePackage))
				imports.add(unqualified);
			else
				imports.add(qualifiedName);
		}

		// Qualification only affects what is returned, not what is recorded.
		return alwaysReturnQualified ? qualifiedName : unqualified;
	}

	public String addImport(String qualifiedName)
	{
		return addImport(qualifiedName, alwaysFullyQualify);
	}

	public String getHomePackage()
	{
		return homePackage;
	}

	public void setHomePackage(String homePackage)
	{
		this.homePackage = homePackage;
	}
}
