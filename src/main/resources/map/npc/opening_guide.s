// The guide of the opening scene (/begin.s): an NPC with its own look, put on the map at once.
function main
  initKSpriteX("/role/opening_guide.png", "/role/opening_guide.sprite")
  setAction(0)
  addToMap()
