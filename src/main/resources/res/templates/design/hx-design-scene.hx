package scripts;

LIBRARYIMPORTS
import com.callera.Graphics;

CLASSNAME
{
CONTENTS

	public function new(dummy:Int, engine:Engine)
	{
		super(engine);
NAMEMAP
	}

	override public function init()
	{
EVENTS
	}

MESSAGES
}
