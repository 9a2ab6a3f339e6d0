package syronor.togabito.scene;

/* Helper class for parsing function-call style directives. */
final class CallSpec {
	String name;
	String[] args;
	int argCount;
	
	public CallSpec(ScriptScene owner, String data) {
		// e.g. "@f(a, b)" gives name "f" and args a, b; "()" yields one empty argument.
		String tmp = data.substring(1).replaceAll("\\s", ""); //drop first char and whitespace
		int start = tmp.indexOf("("); //opening parenthesis
		int end = tmp.indexOf(")"); //closing parenthesis
		name = tmp.substring(0,start); //call name
		args = tmp.substring(start+1,end).split(","); //arguments
		argCount = args.length;
	}
}
