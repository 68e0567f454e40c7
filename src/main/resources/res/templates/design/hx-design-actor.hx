package scripts;

LIBRARYIMPORTS
import com.callera.Graphics;
import com.callera.Actor;

CLASSNAME
{
CONTENTS

	public function new(dummy:Int, actor:Actor, engine:Engine)
	{
		super(actor, engine);
NAMEMAP
	}

	override public function init()
	{
EVENTS
	}

MESSAGES
}
