// Mary (soldier 102 of /regActor.s), put on the first map by /map/start.s as NPC 61: touched, she
// joins the team (map.appendActor) and follows the hero.
function main
  initKSpriteX("/role/actor2.png", "/role/actor2.sprite")
  setAction(0)
  addToMap()

function touch
  map.say(0, -1, "I am Mary. Take me along?", 0)
  main.toSelect("Join us,Not now")
  sel = main.getSelect()
  if sel == 0
    map.delNpc(61, 0)
    map.appendActor(102)
    event.setLabel(1, 61)
    main.addMoney(1000)
    map.say(0, -1, "Mary joined the team./nShe brings 1000 gold.", 0)
  end
  main.return()
