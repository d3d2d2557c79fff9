// The treasure box of the first map (box 20, /map/npc/events_setup.s): it gives a first aid kit
// (person item 1) once, then stays open and empty.
function main
  id = map.getBoxId()
  closed = event.isBoxClose(id)
  if closed
    map.openBox(id)
    map.addGoods(1, 1, 0)
    map.say(0, -1, "得到了急救包！", 0)
  else
    map.say(0, -1, "箱子是空的。", 0)
  end
  map.setControl(true)
