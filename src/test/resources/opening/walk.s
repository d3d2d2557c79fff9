// OpeningTest: a scripted walk of an NPC that the script waits for.
function main
  map.addNpc(6, 14, "/map/npc/opening_guide.s", 7)
  map.moveNpcTo(7, -1, true, 7, 17)
  mark(3)
  map.delNpc(7, 0)
